// Host example: a stand-in for the repository manager that loads this plugin. It builds a Sisu injector over the
// plugin's components with what the host supplies (HostModule), serves them over HTTP with Jetty (HostServlet
// behind guice-servlet's GuiceFilter) and runs the licence-service stand-in on this machine.
package com.telralix.nexus.bootstrap.example;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.EnumSet;
import java.util.Properties;

import javax.servlet.DispatcherType;

import com.google.common.eventbus.EventBus;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.servlet.GuiceFilter;
import com.sun.net.httpserver.HttpServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.sisu.bean.BeanManager;
import org.eclipse.sisu.bean.LifecycleModule;
import org.eclipse.sisu.inject.BeanLocator;
import org.eclipse.sisu.space.BeanScanning;
import org.eclipse.sisu.space.SpaceModule;
import org.eclipse.sisu.space.URLClassSpace;
import org.eclipse.sisu.wire.WireModule;
import org.sonatype.nexus.events.EventSubscriber;

public class HostExample
{
  public final Injector injector;

  public final HttpServer licenseService;

  private final Server server;

  /**
   * @param settings "nexus.port" (8081; 0 takes a free port), "nexus.work" (the work directory, target/work) and
   *                 the plugin's own settings. Without "nexus.license.service.url" the plugin is pointed at the
   *                 licence-service stand-in.
   */
  public HostExample(final Properties settings) throws Exception {
    licenseService = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    licenseService.createContext("/", exchange -> {
      // the licence-service stand-in refuses every request
      exchange.sendResponseHeaders(403, -1);
      exchange.close();
    });
    licenseService.start();
    final Properties properties = new Properties();
    properties.putAll(settings);
    properties.putIfAbsent("nexus.license.service.url",
        "http://localhost:" + licenseService.getAddress().getPort() + "/nexus");
    final File workDirectory = new File(properties.getProperty("nexus.work", "target/work")).getAbsoluteFile();

    injector = Guice.createInjector(new WireModule(new HostModule(properties, workDirectory), new LifecycleModule(),
        new SpaceModule(new URLClassSpace(getClass().getClassLoader()), BeanScanning.INDEX)));
    final EventBus eventBus = injector.getInstance(EventBus.class);
    injector.getInstance(BeanLocator.class).locate(Key.get(EventSubscriber.class))
        .forEach(entry -> eventBus.register(entry.getValue()));

    server = new Server(
        new InetSocketAddress("localhost", Integer.parseInt(properties.getProperty("nexus.port", "8081"))));
    final ServletContextHandler context = new ServletContextHandler();
    context.addFilter(new FilterHolder(injector.getInstance(GuiceFilter.class)), "/*",
        EnumSet.of(DispatcherType.REQUEST));
    context.addServlet(new ServletHolder(new HostServlet(injector.getInstance(BeanLocator.class))), "/*");
    server.setHandler(context);
    server.start();
  }

  public int getPort() {
    return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  public void stop() throws Exception {
    server.stop();
    injector.getInstance(BeanManager.class).unmanage();
    licenseService.stop(0);
  }

  public static void main(final String[] args) throws Exception {
    final HostExample host = new HostExample(System.getProperties());
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      try {
        host.stop();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }));
    System.out.println("Host example listening on http://localhost:" + host.getPort() + "/");
    host.server.join();
  }
}
