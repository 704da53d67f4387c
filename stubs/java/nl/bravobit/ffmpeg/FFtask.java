// Stand-in for bravobit's FFtask: the running command that FFmpeg.execute returns.
package nl.bravobit.ffmpeg;

public interface FFtask {
    boolean killRunningProcess();
}
