package fi.dalviria.pe.movida.util;

/**
 * Interface of something, that can be shown in task monitor
 */
public interface Taskable {

    /**
     * 
     * @return status, that indicates, that the method has no possibility to know the task status
     */
    public static final int INDETERMINATE_STATUS = -1;

    /**
     * A defined task name that is shown in the monitor dialog.
     * @return The name of a task.
     */
    public String getTaskName();

    
    /**
     *
     * @param time The amount of pausing in milliseconds.
     */
    public void pauseFor(long time);

    /**
     * Implements here a control that can be used to stop the task.
     */
    public void stopTask();

    
    /**
     *
     * @return True if a task was stopped.
     */
    public boolean isStopped();

    /**
     * @return the max status of the task
     */
    public int getMaxStatus();


    /**
     * @return current status
     */
    public int getCurrentStatus();
}
