/*
 * Remote interface that checks a serial rule's expression against its owning catalog entry's
 * serial format.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Remote interface for PlusACACatSR.
 */
public interface PlusACACatSRRemote extends MboRemote
{
    public void validateSRExpression() throws MXException, RemoteException;
}
