/*
 * Pings the App.im WebSocket on a fixed period, using static timer state shared across the
 * process. start must follow stop, as reset does; otherwise the earlier Timer keeps firing with no
 * reference left to cancel it.
 */
package com.daltetia.Model;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;

public class HeartBeat {
    public static TimerTask task = null;
    public static Timer timeoutObj = null;
    public static int timeout = 5 * 1000;
    public WebSocketClient ws;
    private int pingCounter = 0;
    private ArrayList pings = new ArrayList();

    public static void reset() {
        stop();
        start();
    }

    public static void start() {
        timeoutObj = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {//每次需要执行的代码放到这里面。
                App.pingCounter++;
                // App.im must be set before start. The first run happens at once, and an exception
                // thrown here ends the Timer's thread.
                if (App.im.isOpen()) {
                    App.im.sendPing();
                }

            }
        };
        timeoutObj.schedule(task, 0, timeout);
    }

    public static void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timeoutObj != null) {
            timeoutObj.cancel();
            timeoutObj.purge();
            timeoutObj = null;
        }
    }

    public void HeartBeat() {
    }

}
