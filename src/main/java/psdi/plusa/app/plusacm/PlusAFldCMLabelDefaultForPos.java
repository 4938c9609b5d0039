/*
 * Lookup domain that offers every PLUSAVPOSITIONS row without a filter and copies the chosen
 * position into defaultforpos.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

public class PlusAFldCMLabelDefaultForPos extends MAXTableDomain {
   public PlusAFldCMLabelDefaultForPos(MboValue mbv) {
      super(mbv);
      setRelationship("PLUSAVPOSITIONS", "1=1");
      setListCriteria("1=1") ;
      setLookupKeyMapInOrder(new String[] {"defaultforpos"},new String[] {"position"});
   }
}
