/*
 * Holds a machine's cycle value and a state code that getStatus turns into a label; a new machine
 * starts DOWN.
 */
package fi.dalviria.pe.education.sefa;

public class Machine
{

    public Machine()
    {
        state = DOWN_STATE;
    }

    public void setCycle(int cycle)
    {
        this.cycle = cycle;
    }

    public int getCycle()
    {
        return cycle;
    }

    public String getStatus()
    {
        switch(state)
        {
        case IDLE_STATE:
            return "IDLE";

        case BUSY_STATE:
            return "BUSY";

        case DOWN_STATE:
            return "DOWN";
        }
        // Any code other than the three constants, such as 0, falls through to UNKNOWN.
        return "UNKNOWN";
    }

    public void setStatus(int state)
    {
        this.state = state;
    }

    private int cycle;
    public static final int IDLE_STATE = 1;
    public static final int BUSY_STATE = 2;
    public static final int DOWN_STATE = 3;
    private int state;
}
