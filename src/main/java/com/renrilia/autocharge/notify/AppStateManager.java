/*
 * Holds a single int state in a process-wide singleton. The state starts at -1 in every new
 * process, and callers set and read it to tell a normal launch from a restored one.
 */
package com.renrilia.autocharge.notify;

/**
 * 应用状态。-1 表示未经过启动页（进程被恢复时直接打开了某个界面），2 表示已启动。
 */
public class AppStateManager {
    private static AppStateManager instance;

    private int state = -1;

    private AppStateManager() {
    }

    public static synchronized AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
