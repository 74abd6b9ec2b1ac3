package oracle.eclipse.tools.orm.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

@SuppressWarnings("nls")
public final class OrmToolsPlugin extends Plugin {
    /**
     * The plug-in ID.
     * 
     */
    public static final String PLUGIN_ID="oracle.eclipse.tools.orm";

    /**
     * Resolved at class load; logging depends on this bundle lookup succeeding.
     */
    private static final Bundle bundle=Platform.getBundle(PLUGIN_ID);
    private static final ILog platformLog=Platform.getLog(bundle);

    /**
     * Set by the framework when it constructs the plugin; null until then.
     */
    private static OrmToolsPlugin instance=null;

    /**
     * Constructor.
     */
    public OrmToolsPlugin(){
        super();
        instance=this;
    }

    /**
     * Return the singleton plugin instance.
     * 
     * @return OrmToolsPlugin
     */
    public static OrmToolsPlugin getInstance(){
        return instance;
    }

    /**
     * Get the bundle for this plugin.
     * 
     * @return Bundle
     */
    public static final Bundle getPluginBundle(){
        return bundle;
    }

    /**
     * Log the Java exception to the platform log.
     * 
     * @param e
     *            Java exception
     */
    public static void log(Exception e){
        // Concatenating with "" turns a null message into the text "null" instead of passing null
        // on.
        String message=e.getMessage() + "";
        log(createErrorStatus(message,e));
    }

    /**
     * Log the error status to the platform log.
     * 
     * @param status
     *            IStatus status
     */
    public static void log(IStatus status){
        platformLog.log(status);
    }

    /**
     * Log the message as an error.
     * 
     * @param message
     *            String message
     */
    public static void logError(String message){
        log(createErrorStatus(message));
    }

    // Create a error status object with the specified message.
    public static IStatus createErrorStatus(String msg){
        return createErrorStatus(msg,null);
    }

    // Create a error status object with the specified exception.
    public static IStatus createErrorStatus(Throwable e){
        return createErrorStatus(null,e);
    }

    // Create a error status object with the specified message and exception.
    public static IStatus createErrorStatus(String msg,Throwable e){
        String message=msg;
        // An explicit message wins; the exception's message is used only when msg is null.
        if(msg == null && e != null){
            message=e.getMessage();
        }
        // Severity is ERROR while the status code is IStatus.OK (0), the generic code for plugin
        // statuses.
        return new Status(IStatus.ERROR,PLUGIN_ID,IStatus.OK,message,e);
    }

    // Create a core exception with the specified message.
    public static CoreException createCoreException(String msg){
        return createCoreException(msg,null);
    }

    // Create a core exception with the specified message and exception
    public static CoreException createCoreException(String msg,Throwable e){
        return new CoreException(createErrorStatus(msg,e));
    }
}
