/*
 * Starts the rtzserver application. It registers the application code and name, runs the shared
 * Server start-up with the rtzserver configuration class, then builds the model, detail settings,
 * listeners and factory controller. With -debug, the model, postinitialise, detail settings and
 * listener wiring are skipped, but the factory controller is still created and started. The two
 * getImage helpers paint a Swing component or frame into an ARGB image.
 */
package art.servers;

/**
 * Start servers application
 */
public class RtzServer extends Server {
  public static void main(String[] args) {
    try {
      art.library.gui.FlatGUI.initialise();
      art.servers.rtzserver.Shared.setApplicationCode("ty2u4DNb2MPG6G7gPLDXB2MN5YtgXqvp");
      art.servers.rtzserver.Shared.setApplicationName("art.servers.rtzserver");
      Server.preinitialise(args, art.servers.rtzserver.configuration.Configuration.class);
      if (!Server.existParameter(args, "-debug")) {
        // The model is created before postinitialise, which asks a model for its last traces.
        art.servers.rtzserver.Shared.model = new art.servers.rtzserver.Model(art.servers.rtzserver.Shared.configuration);
        Server.postinitialise(args);

        try {
          // Optional detail settings come from <name>.detail.json in the working directory; if the
          // file is missing or fails to parse, the exception is ignored and detail keeps its
          // previous value.
          art.servers.rtzserver.configuration.ConfigurationDetail configurationDetail =
              (art.servers.rtzserver.configuration.ConfigurationDetail) art.library.interop.serialization.Serialization.deserialize(art.servers.rtzserver.configuration.ConfigurationDetail.class, new java.io.File(art.servers.rtzserver.Shared.getApplicationName() + ".detail.json"));
          ((art.servers.rtzserver.configuration.Configuration) art.servers.rtzserver.Shared.configuration).detail = configurationDetail;
        } catch (Exception e) {

        }
        // One listener implementation is shared by every listener that exists; a listener left
        // null because it has no configuration is skipped.
        art.servers.rtzserver.controller.ListenerImplementation listenerImplementation = new art.servers.rtzserver.controller.ListenerImplementation();
        if (art.servers.rtzserver.Shared.controllerListenerHttps != null)
          art.servers.rtzserver.Shared.controllerListenerHttps.setListenerImplementation(listenerImplementation);
        if (art.servers.rtzserver.Shared.controllerListenerHttp != null)
          art.servers.rtzserver.Shared.controllerListenerHttp.setListenerImplementation(listenerImplementation);
        if (art.servers.rtzserver.Shared.controllerListener != null)
          art.servers.rtzserver.Shared.controllerListener.setListenerImplementation(listenerImplementation);

      }

      // This runs in debug mode as well.
      art.servers.rtzserver.Shared.factory = new art.servers.rtzserver.controller.FactoryController();
      art.servers.rtzserver.Shared.factory.start();
    } catch (Exception exception) {
      exception.printStackTrace();
      java.io.StringWriter sw = new java.io.StringWriter();
      exception.printStackTrace(new java.io.PrintWriter(sw));

      // Shows the exception message and full stack trace in a dialog, then exits with status 0,
      // the same code as a normal exit.
      art.library.gui.flat.FlatDialog.showDialog(null,
          art.servers.rtzserver.Shared.getMessage("Error"),
          exception.getMessage() + "\n\n" + sw.toString(),
          true,
          (byte) 0);

      System.exit(0);
    }
  }

  private static java.awt.image.BufferedImage getImage(javax.swing.JComponent component, int width, int height, int sleep) {
    // Puts the component in an undecorated window at the screen origin and shows it so that it is
    // laid out before painting.
    javax.swing.JWindow window = new javax.swing.JWindow();
    window.setContentPane(component);
    window.setSize(new java.awt.Dimension(width, height));
    window.setLocation(0, 0);

    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);

    window.setVisible(true);
    // The optional sleep, in milliseconds, gives Swing time to lay out and render before the
    // snapshot; 0 or less skips it.
    if (sleep > 0) {
      try {
        Thread.sleep(sleep);
      } catch (Exception e) {
      }
    }
    component.paint(image.getGraphics());

    return image;
  }

  private static java.awt.image.BufferedImage getImage(javax.swing.JFrame window, int width, int height, int sleep) {
    window.setSize(new java.awt.Dimension(width, height));
    // Placing the frame far off-screen lets it be shown and painted without appearing on the
    // display.
    window.setLocation(-99999, -99999);

    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);

    window.setVisible(true);
    if (sleep > 0) {
      try {
        Thread.sleep(sleep);
      } catch (Exception e) {
      }
    }
    window.paint(image.getGraphics());

    return image;
  }
}
