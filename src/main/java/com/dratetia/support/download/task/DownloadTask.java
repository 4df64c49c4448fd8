package com.dratetia.support.download.task;

import com.dratetia.support.download.constants.TaskState;

/**
 * 下载任务：一个 URL 下载到一个保存目录。两个任务的 URL 和保存目录相同即为同一任务。
 */
public class DownloadTask {

    private final String url;

    private final String savePath;

    /**
     * volatile so a state set on one thread is seen on others without locking.
     */
    private volatile TaskState state = TaskState.UNKNOWN;

    public DownloadTask(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public TaskState getState() {
        return state;
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadTask)) {
            return false;
        }
        DownloadTask other = (DownloadTask) o;
        // Identity is URL and save path only; state never takes part in equality.
        return String.valueOf(url).equals(String.valueOf(other.url))
                && String.valueOf(savePath).equals(String.valueOf(other.savePath));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal tasks share a hash code and state changes never
        // move a task within a HashSet.
        return String.valueOf(url).hashCode() * 31 + String.valueOf(savePath).hashCode();
    }
}
