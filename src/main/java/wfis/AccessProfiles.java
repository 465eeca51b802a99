/*
 * Integer access-profile codes, kept as interface constants. Most are literals. The rest are
 * derived from the base codes ADMIN, SCHREIBEN and LESEN, so changing a base code shifts every
 * code built on it. ThlgUpdater compares the decimal string of THLG_SCHREIBEN with the profile of
 * the view context.
 */
package wfis;

public interface AccessProfiles {

  public static final int KEYLIST           = -100;
  
  public final static int DEFAULT_ACCESS    =  0;
  public final static int OFW_ADMIN         =  1;
  public final static int IITB_ACCESS       =  2;
  public final static int OFW_SCHREIBEN     =  3;
  public final static int GEW_LESEN         =  4;
  public final static int XBIO              = 14;
  public final static int BIOLOGIE_QS       = 101;
  public final static int CHEMIE_QS_LFU     = 103;
  public final static int CHEMIE_QS_WWA     = 104;
  public final static int BIO_TAG           = 106;
  public final static int BIO_FISCHE        = 105;
  
  
  public final static int ONLINE_SCHREIBEN  = 20;
  
  public final static int ADMIN             = 100;
  public final static int SCHREIBEN         = 200;
  public final static int BIOLOGIE_SCHREIBEN         = 210;
  public final static int CHEMIE_SCHREIBEN         = 220;

  public final static int LESEN             = 400;
  
  
  public final static int GW_ADMIN          = 5;
  public final static int GW_SCHREIBEN      = 6;
  public final static int GEW_ADMIN         = 7;
  public final static int OFW_TOUREN        = 8;
  public final static int GEW_AUFTRAG       = 9;
  public final static int WFD_SCHREIBEN     = 10;
  
  public final static int WV_ADMIN          = 13;
  
  public final static int WV_SCHREIBEN      = 15;
  public final static int GW_WV_SCHREIBEN   = 16;

  /**
   * Same value as SCHREIBEN (200), so a check for "200" matches both names alike.
   */
  public final static int THLG_SCHREIBEN = SCHREIBEN;

  /**
   * Derived from LESEN (400): EXTERN_LESEN = 300, EXTERN_SCHREIBEN = 301, EXTERN_WV_GENEHMIGUNG =
   * 360.
   */
  public final static int EXTERN_LESEN = LESEN - 100;
  public final static int EXTERN_SCHREIBEN = EXTERN_LESEN + 1;
  public final static int EXTERN_WV_GENEHMIGUNG = EXTERN_LESEN + 60;

  public final static int THALIS_LESEN = LESEN;
  public final static int THALIS_SCHREIBEN = THALIS_LESEN + 1;
  
  /**
   * THALIS_ADMIN = 400 + 2 = 402; THALIS_GW_SCHREIBEN = 401 + 2 = 403, one above THALIS_ADMIN.
   */
  public final static int THALIS_ADMIN = THALIS_LESEN + 2;
  
  public final static int THALIS_GW_SCHREIBEN = THALIS_SCHREIBEN + 2;

  public final static int FDB_ADMIN = ADMIN + 400;
  public final static int FDB_LESEN = LESEN + 100;
  public final static int FDB_SCHREIBEN = SCHREIBEN + 300;

}
