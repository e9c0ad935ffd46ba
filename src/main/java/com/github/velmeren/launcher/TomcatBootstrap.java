/*
 * Runs an embedded Tomcat that serves one web application. It is configured from a classpath
 * tomcat.properties, and system properties override that file. doStart first checks that the port
 * is free, then builds Tomcat in this order: a shared thread pool and HTTP connector, the parent
 * class loaders, an optional access-log valve, the web app with any extra resource directories,
 * and a non-persisting session manager. After that it starts Tomcat and blocks in await. Every
 * setting is read through stringValue or intValue. main registers a shutdown hook that calls stop,
 * then waits on the class monitor while isRunning holds.
 */
package com.github.velmeren.launcher;

import com.github.velmeren.util.component.AbstractLifeCycle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;

import org.apache.catalina.Host;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.Service;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.core.StandardEngine;
import org.apache.catalina.core.StandardThreadExecutor;
import org.apache.catalina.session.StandardManager;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.util.ServerInfo;
import org.apache.catalina.valves.AccessLogValve;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.coyote.AbstractProtocol;
import org.apache.coyote.ProtocolHandler;

public class TomcatBootstrap extends AbstractLifeCycle {
    private static final Logger logger = Logger.getLogger(TomcatBootstrap.class.getName());

    public static final Integer DEFAULT_WEBAPP_PORT = 8080;
    public static final String DEFAULT_WEBAPP_CONTEXT_PATH = "/";

    /**
     * Relative to the process working directory; initWebApp turns it into a canonical path.
     */
    public static final String DEFAULT_WEBAPP_LOCATION = "../webapp";

    public static final String PARAM_WEBAPP_PORT = "tomcat.webapp.port";
    public static final String PARAM_WEBAPP_CONTEXT_PATH = "tomcat.webapp.context-path";
    public static final String PARAM_WEBAPP_LOCATION = "tomcat.webapp.location";

    public static final String PARAM_EXECUTOR_NAME = "tomcat.executor.name";
    public static final String PARAM_EXECUTOR_NAME_PREFIX = "tomcat.executor.namePrefix";
    public static final String PARAM_EXECUTOR_MAX_THREAD = "tomcat.executor.maxThreads";
    public static final String PARAM_EXECUTOR_MIN_SPARE_THREADS = "tomcat.executor.minSpareThreads";
    public static final String PARAM_EXECUTOR_MAX_IDLE_TIME = "tomcat.executor.maxIdleTime";

    public static final String PARAM_ACCESS_LOG_DIR = "tomcat.access-log.dir";
    public static final String PARAM_ACCESS_LOG_PATTERN = "tomcat.access-log.pattern";
    public static final String PARAM_ACCESS_LOG_PREFIX = "tomcat.access-log.prefix";
    public static final String PARAM_ACCESS_LOG_SUFFIX = "tomcat.access-log.suffix";
    public static final String PARAM_ACCESS_LOG_ROTATABLE = "tomcat.access-log.rotatable";
    /**
     * Format: mount=directory pairs separated by semicolons; see initWebApp.
     */
    public static final String PARAM_WEB_EXTRA_RESOURCE_PATHS = "tomcat.extra-resource-paths";

    /**
     * Loaded once in the constructor and empty when the resource is absent. A key here loses to a
     * non-blank system property of the same name.
     */
    protected final Properties tomcatConfigs;

    protected Tomcat tomcatServer;
    /**
     * Set by initWebApp. doStart installs the session manager on it, so initWebApp must run before
     * that.
     */
    protected StandardContext ctx;

    /**
     * The port that passed the probe in doStart; it is copied into the Tomcat instance and into
     * the connector.
     */
    protected int defaultPort;
    protected StandardThreadExecutor defaultThreadExecutor;
    int listenPort = 0;

    /**
     * If the resource is missing, getResourceAsStream yields null and load throws; the catch
     * swallows that, which leaves tomcatConfigs empty.
     */
    protected TomcatBootstrap() throws Exception {
        tomcatConfigs = new Properties();
        try (InputStream in = TomcatBootstrap.class.getResourceAsStream("/tomcat.properties")) {
            tomcatConfigs.load(in);
        } catch (Exception e) {
            // tomcat.properties is optional; system properties and defaults apply
        }
    }

    @Override
    public void doStart() throws Exception {
        // Falls back to 8080 when the key is missing or not an integer.
        int port = intValue(tomcatConfigs, PARAM_WEBAPP_PORT, DEFAULT_WEBAPP_PORT);
        ServerSocket socket = null;
        // Probes the port by binding and closing a ServerSocket. A taken port then fails here with
        // a clear log line and the IOException, instead of failing deep inside Tomcat startup.
        try {
            socket = new ServerSocket(port);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "port " + port + " is already in use. please try another port.");
            throw e;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        defaultPort = port;
        logger.log(Level.INFO, "Tomcat version=" + ServerInfo.getServerInfo());
        this.tomcatServer = new Tomcat();
        this.tomcatServer.setPort(defaultPort);
        initConnectors();
        // Engine, host, server and service all get this class's loader as parent, so the web app
        // can see classes on the launcher's class path.
        ClassLoader cl = TomcatBootstrap.class.getClassLoader();
        logger.log(Level.INFO, "setParentClassLoader: " + cl);
        this.tomcatServer.getEngine().setParentClassLoader(cl);
        this.tomcatServer.getHost().setParentClassLoader(cl);
        this.tomcatServer.getServer().setParentClassLoader(cl);
        this.tomcatServer.getService().setParentClassLoader(cl);
        initAccessLog();
        initWebApp();

        // sessions are not persisted to a file
        StandardManager manager = new StandardManager();
        manager.setPathname(null);
        ctx.setManager(manager);
        // await blocks until the Tomcat server is told to shut down, so doStart does not return
        // while Tomcat serves. The finally stops and destroys the server however await ends.
        try {
            this.tomcatServer.start();
            this.tomcatServer.getServer().await();
        } finally {
            this.stop();
        }
    }

    @Override
    public void doStop() throws Exception {
        // Calls stop only when the server exists and is neither destroyed nor already stopped,
        // then always calls destroy. Any Throwable is printed and logged at SEVERE, never
        // rethrown.
        try {
            if (this.tomcatServer != null) {
                if (this.tomcatServer.getServer() != null && this.tomcatServer.getServer().getState() != LifecycleState.DESTROYED) {
                    if (this.tomcatServer.getServer().getState() != LifecycleState.STOPPED) {
                        this.tomcatServer.stop();
                    }
                }
                this.tomcatServer.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            logger.log(Level.SEVERE, e.getMessage());
        }
    }

    /**
     * Creates one StandardThreadExecutor, registers it with the service and hands the same pool to
     * the HTTP connector. Defaults are name tomcatThreadPool, prefix catalina-exec-, 200 max
     * threads, 25 min spare and 60000 ms max idle time.
     */
    protected void initConnectors() throws IOException, SocketException {
        Service service = tomcatServer.getService();

        // prepare thread pool
        defaultThreadExecutor = new StandardThreadExecutor();
        defaultThreadExecutor.setName(stringValue(tomcatConfigs, PARAM_EXECUTOR_NAME, "tomcatThreadPool"));
        defaultThreadExecutor.setNamePrefix(stringValue(tomcatConfigs, PARAM_EXECUTOR_NAME_PREFIX, "catalina-exec-"));
        defaultThreadExecutor.setMaxThreads(intValue(tomcatConfigs, PARAM_EXECUTOR_MAX_THREAD, 200));
        defaultThreadExecutor.setMinSpareThreads(intValue(tomcatConfigs, PARAM_EXECUTOR_MIN_SPARE_THREADS, 25));
        defaultThreadExecutor.setMaxIdleTime(intValue(tomcatConfigs, PARAM_EXECUTOR_MAX_IDLE_TIME, 60000));
        // threadPool
        service.addExecutor(defaultThreadExecutor);

        // prepare connectors
        initDefaultConnector(service, defaultThreadExecutor, /*bindAddress*/null);
    }

    /**
     * Chooses the log directory in this order: tomcat.access-log.dir, otherwise logDir/appName
     * from system properties when both are non-blank (logDir=logs and appName=shop give
     * logs/shop). If neither gives a directory, no valve is added and access logging stays off.
     */
    protected void initAccessLog() {
        String dir = stringValue(tomcatConfigs, PARAM_ACCESS_LOG_DIR, null);
        if (isBlank(dir)) {
            // use global system property
            String logDir = System.getProperty("logDir");
            String appName = System.getProperty("appName");
            if (!isBlank(logDir) && !isBlank(appName)) {
                dir = logDir + "/" + appName;
            }
        }
        if (isBlank(dir)) {
            logger.log(Level.INFO, "access log dir is empty");
            return;
        }

        // The valve is added to the engine at the end, so it records requests for every host and
        // context under it.
        AccessLogValve al = new AccessLogValve();
        File logFile = new File(dir);
        if (!logFile.exists() || !logFile.isDirectory()) {
            // mkdirs also creates any missing parent directories.
            logFile.mkdirs();
        }

        logger.log(Level.SEVERE, "access log dir=" + logFile.getAbsolutePath());
        al.setDirectory(logFile.getAbsolutePath());

        // The default pattern logs the remote host, remote logname, user, time, request line,
        // status and bytes sent.
        String pattern = stringValue(tomcatConfigs, PARAM_ACCESS_LOG_PATTERN, "%h %l %u %t %r %s %b");
        if (pattern != null) {
            al.setPattern(pattern);
        }

        String prefix = stringValue(tomcatConfigs, PARAM_ACCESS_LOG_PREFIX, "access-log.");
        if (prefix != null) {
            al.setPrefix(prefix);
        }

        // There is no default, so the valve's own suffix is kept unless the key is set.
        String suffix = stringValue(tomcatConfigs, PARAM_ACCESS_LOG_SUFFIX, null);
        if (suffix != null) {
            al.setSuffix(suffix);
        }

        // Boolean.valueOf gives true only for "true" in any letter case; any other text, such as
        // "yes", turns rotation off.
        String rotate = stringValue(tomcatConfigs, PARAM_ACCESS_LOG_ROTATABLE, "true");
        if (rotate != null) {
            al.setRotatable(Boolean.valueOf(rotate));
        }
        ((StandardEngine) tomcatServer.getEngine()).addValve(al);
    }

    /**
     * Builds the single HTTP/1.1 connector on defaultPort with the given pool, compression and
     * UTF-8 URI decoding. useBodyEncodingForURI makes query strings follow the request body's
     * encoding. A null address, which initConnectors passes, leaves address unset, so Tomcat
     * listens on all interfaces.
     */
    private void initDefaultConnector(Service service, StandardThreadExecutor executor,
                                      InetAddress loopbackAddress) {
        listenPort = 0;
        Connector connector = new Connector("HTTP/1.1");
        setExecutor(connector, executor);
        enableCompression(connector);
        connector.setPort(defaultPort);
        connector.setURIEncoding("UTF-8");
        connector.setUseBodyEncodingForURI(true);

        if (loopbackAddress != null) {
            String address = loopbackAddress.getHostAddress();
            connector.setAttribute("address", address); // bind some address
            logger.log(Level.INFO, "bind address=" + address);
        }
        // Makes the connector bind its socket when Tomcat initializes rather than when it starts.
        connector.setAttribute("bindOnInit", "true");
        service.addConnector(connector);
    }

    /**
     * Sets the host appBase and registers the web app from that same directory at the context
     * path, which defaults to /.
     */
    protected void initWebApp() throws IOException, ServletException {
        Host host = tomcatServer.getHost();
        String appbase = new File(stringValue(tomcatConfigs, PARAM_WEBAPP_LOCATION, DEFAULT_WEBAPP_LOCATION))
                .getCanonicalPath();
        host.setAppBase(appbase);
        String contextPath = stringValue(tomcatConfigs, PARAM_WEBAPP_CONTEXT_PATH, DEFAULT_WEBAPP_CONTEXT_PATH);
        ctx = (StandardContext) tomcatServer.addWebapp(contextPath, appbase);

        // extra resource paths in the form of <webAppMount>=<directory>
        final String extraResourcePaths = stringValue(tomcatConfigs, PARAM_WEB_EXTRA_RESOURCE_PATHS, "");
        // Example: "/static=data/static;/img=img" mounts data/static at /static and img at /img,
        // both resolved against the working directory. Each entry is split on '=' and needs both
        // sides; otherwise reading pathEntry[1] throws ArrayIndexOutOfBoundsException and startup
        // fails.
        if (extraResourcePaths != null && !"".equals(extraResourcePaths.trim())) {
            // each extra resource path entry is separated by a ; (semi-colon)
            String entries[] = extraResourcePaths.split(";");
            WebResourceRoot resources = new StandardRoot(ctx);
            for (String one : entries) {
                String pathEntry[] = one.split("=");
                File additionWebResource = new File(pathEntry[1]);
                // Pre-resources are searched before the web app's own files, so a file here wins
                // over one with the same path in appbase.
                resources.addPreResources(new DirResourceSet(resources, pathEntry[0], additionWebResource.getAbsolutePath(),
                        "/"));
            }
            // The context's resource root is replaced only when extra paths were given; otherwise
            // Tomcat's default root stays.
            ctx.setResources(resources);
        }
    }

    /**
     * Returns every address, IPv4 and IPv6 alike, of the first loopback interface the system
     * lists, or an empty list if no interface is loopback.
     */
    protected Collection<InetAddress> getLoopbackAddresses() throws SocketException {
        ArrayList<InetAddress> addresses = new ArrayList<InetAddress>();
        Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
        for (NetworkInterface netint : Collections.list(nets)) {
            if (!netint.isLoopback())
                continue;
            Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
            for (InetAddress inetAddress : Collections.list(inetAddresses)) {
                addresses.add(inetAddress);
            }
            break; // only the first loopback interface
        }
        return addresses;
    }

    /**
     * Turns on response compression only for the listed text and script MIME types.
     */
    protected void enableCompression(Connector connector) {
        connector.setProperty("compression", "on");
        connector.setProperty("compressableMimeType", "text/html,text/xml,text/plain,text/javascript,application/javascript");
    }

    /**
     * Only protocol handlers that extend AbstractProtocol take the executor; for any other handler
     * this call does nothing.
     */
    protected void setExecutor(Connector con, Executor executor) {
        ProtocolHandler protocol = con.getProtocolHandler();
        if (protocol instanceof AbstractProtocol) {
            ((AbstractProtocol<?>) protocol).setExecutor(executor);
        }
    }

    /**
     * A non-blank system property wins over the properties file, and blank values in either count
     * as absent. The result is trimmed, so -Dtomcat.webapp.port=" 9090 " gives "9090". With
     * neither set, defaultValue is returned as given.
     */
    protected static String stringValue(Properties properties, String key, String defaultValue) {
        Object value = System.getProperty(key);
        if (isBlank(value)) {
            value = properties.get(key);
        }
        if (!isBlank(value)) {
            return StringUtils.trim(value.toString());
        }
        return defaultValue;
    }

    /**
     * A missing key makes Integer.valueOf(null) throw, and text such as "80a" also fails to parse;
     * both fall back to defaultValue.
     */
    protected Integer intValue(Properties properties, String key, Integer defaultValue) {
        String value = stringValue(properties, key, null);
        Integer result = null;
        try {
            result = Integer.valueOf(value);
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * True for null or for a value whose toString is empty or whitespace only.
     */
    protected static Boolean isBlank(Object value) {
        return value == null || StringUtils.isBlank(value.toString());
    }

    public static void main(String[] args) throws Exception {
        // The constructor only loads properties; nothing listens before start.
        final TomcatBootstrap server = new TomcatBootstrap();

        try {
            // The hook stops the server and then notifies the class monitor, which wakes the wait
            // loop below.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    try {
                        server.stop();
                        logger.info("Server stopped!");
                    } catch (Throwable t) {
                        t.printStackTrace();
                        logger.log(Level.SEVERE, t.getMessage());
                    }
                    synchronized (TomcatBootstrap.class) {
                        TomcatBootstrap.class.notify();
                    }
                }
            });

            // Any exception that escapes start, such as the IOException for a taken port, exits
            // the process with status 1.
            server.start();
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.SEVERE, e.getMessage());
            System.exit(1);
        }
        // Rechecks isRunning after each wakeup, so the main thread leaves only once the server
        // reports that it is not running.
        synchronized (TomcatBootstrap.class) {
            while (server.isRunning()) {
                try {
                    TomcatBootstrap.class.wait();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String toString() {
        // Shows only the properties loaded from the file, not the system-property overrides.
        return new ToStringBuilder(this)
                .append(this.tomcatConfigs).toString();
    }
}
