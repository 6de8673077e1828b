package com.Ixrerix.IxrerixC.Services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs posted tasks one at a time, in post order, on a background looper thread. Prepare creates
 * Instance.
 */
public class HandlerHelper {

    public static String DEFAULT_QUEUE_NAME = "Default";
    public static HandlerHelper Instance;
    Handler handler;
    Thread thread;

    /**
     * This handler is bound to the looper of the thread that constructs HandlerHelper.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Runnable r = (Runnable) msg.obj;
            if (r != null)
                r.run();
        }
    };

    HashMap<String, LinkedBlockingQueue<CallBackRunnable>> runnables = new HashMap<String, LinkedBlockingQueue<CallBackRunnable>>();

    /**
     * handler is created on the worker thread once its looper is prepared, so every posted task
     * runs on that thread.
     */
    private HandlerHelper() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    handler = new Handler();
                    Looper.loop();
                } catch (Exception ex) {

                }
            }
        });
        thread.start();
    }

    public void Add(Runnable runnable) {
        Add(runnable, null, DEFAULT_QUEUE_NAME);

    }

    public void Add(Runnable runnable, Runnable callBackRunnable) {
        Add(runnable, callBackRunnable, DEFAULT_QUEUE_NAME);
    }

    private void Add(Runnable runnable, Runnable callBackRunnable, String name) {
        CallBackRunnable cbr = new CallBackRunnable(runnable, callBackRunnable, name);
        handler.post(cbr);
    }

    protected void RunnableEnded(String id) {
        CallBackRunnable cbr = runnables.get(id).poll();
        if (cbr != null && handler != null)
            handler.post(cbr);
    }

    private class CallBackRunnable implements Runnable {
        private Runnable runnable;
        private Runnable reportRunnable;
        private String id;

        public CallBackRunnable(Runnable runnable, String id) {
            this(runnable, null, id);
        }

        public CallBackRunnable(Runnable runnable, Runnable reportRunnable, String id) {
            this.reportRunnable = reportRunnable;
            this.runnable = runnable;
            this.id = id;
        }

        /**
         * Exceptions from the task are swallowed. The report callback still runs, with arg1 set to
         * 1 on success and 0 on failure.
         */
        @Override
        public void run() {
            boolean success = false;
            try {
                runnable.run();
                success = true;
            } catch (Exception ex) {
            } finally {
                if (reportRunnable != null) {
                    Message reply = new Message();
                    reply.arg1 = success ? 1 : 0;
                    reply.obj = reportRunnable;
                    // dispatchMessage runs the callback at once on the calling worker thread, not
                    // through uiHandler's message queue.
                    HandlerHelper.this.uiHandler.dispatchMessage(reply);
                }
            }
        }
    }

    /**
     * The first call creates the instance; later calls keep it.
     */
    public static void Prepare() {
        if (Instance == null)
            Instance = new HandlerHelper();
    }
}
