/*
 * Settings bound to the "Controller NTP HTTP" section; it declares no fields.
 */
package art.servers.configuration;

public class ConfigurationNtpHttp
{
}
