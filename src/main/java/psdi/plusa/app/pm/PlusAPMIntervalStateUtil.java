package psdi.plusa.app.pm;

/**
 * Turns a PM's alert and warning intervals into plain offsets from the active point.
 */
public class PlusAPMIntervalStateUtil
{
  /**
   * State 2 (PERCENT) makes each interval that percent of the frequency, e.g. 80 of 30 gives 24;
   * state 4 (PRIOR) makes each the frequency less it, e.g. 5 before 30 gives 25. Other states
   * leave them. Returns {alert, warn}.
   */
  public static double[] getIntervals(int state, double frequency, double alert, double warn)
  {
    if (state == 2)
      return new double[] { frequency * alert / 100.0D, frequency * warn / 100.0D };
    // An interval longer than the frequency gives a negative offset, e.g. 40 before 30 gives -10.
    if (state == 4)
      return new double[] { frequency - alert, frequency - warn };
    // Any other state keeps the values exactly as given.
    return new double[] { alert, warn };
  }
}
