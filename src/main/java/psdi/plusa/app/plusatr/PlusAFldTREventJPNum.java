/*
 * Builds the lookup domain for a jpnum field. Values are checked against JOBPLAN rows with the
 * same jpnum, the list offers job plans in the record's org or with no org whose status maps to
 * ACTIVE, and the chosen jpnum is copied back.
 */
package psdi.plusa.app.plusatr;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldTREventJPNum extends MAXTableDomain {
    
    /**
     * Constructor
     * @param mbv MboValue
     * @throws MXException
     */
    public PlusAFldTREventJPNum(MboValue mbv) throws MXException {
        super(mbv);
        
        setRelationship("JOBPLAN", "jpnum = :jpnum");
        // toExternalList turns the internal ACTIVE value into the external status values that the
        // IN clause needs.
        setListCriteria("(orgid=:orgid or orgid is null) and status in (" + 
        				getTranslator().toExternalList("JOBPLANSTATUS", "ACTIVE") + ")");
        
        String[] target = {"jpnum"};
		String[] source = {"jpnum"};
		setLookupKeyMapInOrder(target, source);
    }
}
