package Bamboo;

import Common.CLog;
import Common.CNetwork;

import Site.DefaultPage;
import Site.ErrorPage;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.simpleframework.http.Path;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;
import org.simpleframework.http.core.Container;

public class AsynchronousService implements Container {

    private final Executor executor;

    /**
     * Used to send requests to the Bamboo webserver worker threads.
     * The thread "Task" is delegated to a worker thread from the 
     * thread pool, initialized at startup
     */
    public static class Task implements Runnable {
        
        private final Response response;
        private final Request request;
        
        public Task(Request request, Response response) {
            this.response = response;
            this.request = request;
        }

        @Override
        public void run() {
            String cname;
            Path path = request.getPath();
            //grab the new request in the format: "http://mycomputer:9090/scan"
            //and extract the last part of the path for handling
            String controller = CNetwork.getController(path);
            // "Default" matches in any letter case and is served directly, without reflection.
            if (controller.equalsIgnoreCase("Default")) {
                DefaultPage.go(request, response);
            } else {
                /*
                 * Magic! This uses reflection to invoke the go method of the type of page called on.
                 * Eg. if "bamboo/scan" is passed, it invokes Site.Scan.go(request, response)
                 */
                try {
                    try {
                        // Only the first letter is upper-cased and the rest kept as given, so
                        // "scan" maps to "Site.Scan" and "scanPage" to "Site.ScanPage". An empty
                        // controller makes substring(0, 1) throw, which the outer catch turns into
                        // a 500.
                        cname = "Site." + controller.substring(0, 1).toUpperCase() + controller.substring(1, controller.length());
                        Class<?> c = Class.forName(cname);
                        // The target class must declare a public static go(Request, Response),
                        // because invoke is given a null receiver. A missing method, or any
                        // exception thrown inside go, is not caught here and ends in the 500
                        // branch.
                        c.getMethod("go", Request.class, Response.class).invoke(null, request, response);
                    } catch (ClassNotFoundException x) {
                        CLog.logStackTrace(x);
                        ErrorPage.go(404,request,response);
                    } catch (IllegalAccessException x){
                        CLog.logStackTrace(x);
                        ErrorPage.go(404,request,response);
                    }
                } catch (Exception e) {
                    CLog.log("500 Error: Unable to Process Request. Controller: " + controller);
                    CLog.logStackTrace(e);
                    ErrorPage.go(500, request, response);
                }
            }
        }
    }

    public AsynchronousService(int size) {
        // At most size requests run at once; further tasks wait in the executor's queue.
        executor = Executors.newFixedThreadPool(size);
    }

    /**
    *Part of the simpleframework API. 
    * Passes incoming requests off to worker threads to allow for multiple requests to be processed
    * Called Asynchronously when requests come in on the port this service runs on.
    */
    @Override
    public void handle(Request request, Response response) {
        Task task = new Task(request, response);
        // Returns at once; from here on the worker thread owns the response.
        executor.execute(task);
    }
}
