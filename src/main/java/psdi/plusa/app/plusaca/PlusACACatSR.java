package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Serial rule of a catalog entry.
 */
public class PlusACACatSR extends Mbo implements PlusACACatSRRemote {
    public PlusACACatSR(MboSet ms)
        throws RemoteException
    {
        super(ms);
    }
    /**
     * The expression must match the owning catalog entry's serial format, a regular expression;
     * an empty format accepts every expression.
     */
    public void validateSRExpression() throws MXException, RemoteException {
        MboRemote caCat = getOwner();
        // Without an owner, as for a row opened on its own, nothing is checked.
        if (caCat == null || caCat.isNull("serialformat"))
            return;
        // matches needs the whole expression to fit: "AB12" fails "[A-Z]+" but passes "[A-Z]+\d+".
        if (!getString("srexpression").matches(caCat.getString("serialformat")))
            throw new MXApplicationException("plusaca", "invalidSRExpression");
    }
}
