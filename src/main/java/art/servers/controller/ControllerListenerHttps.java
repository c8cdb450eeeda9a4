/*
 * Replaces the plain server of ControllerListener with an HttpsServer, keeping its request
 * handling and Basic authentication. createServer runs from the base constructor; it loads the
 * keystore file with its password and uses it as the only key source of a TLS context.
 */
package art.servers.controller;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import art.servers.configuration.ConfigurationListenerHttps;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The HTTP listener with users over TLS, with the key and certificate of its keystore.
 */
public class ControllerListenerHttps extends ControllerListenerHttp
{
	public ControllerListenerHttps(ConfigurationListenerHttps configuration) throws Exception
	{
		super(configuration);
	}

	@Override
	protected HttpServer createServer(InetSocketAddress address) throws Exception
	{
		ConfigurationListenerHttps https = (ConfigurationListenerHttps) configuration;
		// A missing password opens the keystore with an empty one.
		char[] password = (https.keystorePassword == null) ? new char[0] : https.keystorePassword.toCharArray();
		// The keystore type is the platform default and is not detected from the file.
		KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (FileInputStream stream = new FileInputStream(https.keystore))
		{
			keystore.load(stream, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keystore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		// Null trust managers and a null random source take the platform defaults.
		context.init(factory.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(address, 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		return server;
	}
}
