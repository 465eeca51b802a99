/*
 * For each row of the view, builds an ion balance for a water sample. It loads the measurements of
 * a fixed set of cation and anion parameters for the row's PROB_NR into a secondary view model and
 * converts each value to the parameter's default dimension. From each value it derives mmol and
 * meq using the ion's factor and charge, sums these per ion group, and computes each ion's share
 * of its group's meq sum and the percentage balance between the groups. All results are written
 * back into named columns of the row, and problems are appended to the row's BEMERKUNGEN text. The
 * static Parameter arrays hold per-row working state shared by all instances, so rows are
 * processed strictly one at a time.
 */
package gew;

import java.sql.SQLException;

import ofw.parameterPackage.Dimension;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class IonenModel extends SimpleViewModel {
    private static final long serialVersionUID = 1L;

    /**
     * Each entry holds a label, the parameter number used to find the measurement row, a factor
     * turning the value into mmol, a charge count multiplying mmol into meq, and the four target
     * column names; for example a Ca++ value of 40 gives 40*0.0249501 = 0.998 mmol and 2*0.998 =
     * 1.996 meq.
     */
    private static final Parameter[] KATIONEN = {new Parameter("Na+",1297,0.0434976,1,"NA_P","NA_P_MMOL","NA_P_EQ","NA_P_CEQ"),
                                                 new Parameter("K+",1233,0.0255741,1,"K_P","K_P_MMOL","K_P_EQ","K_P_CEQ"),
                                                 new Parameter("NH4+",1025,0.0554364,1,"NH4_P","NH4_P_MMOL","NH4_P_EQ","NH4_P_CEQ"),
                                                 new Parameter("Ca++",1078,0.0249501,2,"CA_PP","CA_PP_MMOL","CA_PP_EQ","CA_PP_CEQ"),
                                                 new Parameter("Mg++",1256,0.0411438,2,"MG_PP","MG_PP_MMOL","MG_PP_EQ","MG_PP_CEQ"),
                                                 new Parameter("Fe++",1168,0.0179061,2,"FE_PP","FE_PP_MMOL","FE_PP_EQ","FE_PP_CEQ"),
                                                 new Parameter("Fe+++",3830,0.0179061,3,"FE_PPP","FE_PPP_MMOL","FE_PPP_EQ","FE_PPP_CEQ"),
                                                 new Parameter("Mn++",1260,0.0182023,2,"MN_PP","MN_PP_MMOL","MN_PP_EQ","MN_PP_CEQ"),
                                                 new Parameter("Al+++",1019,0.0370645,3,"AL_PPP","AL_PPP_MMOL","AL_PPP_EQ","AL_PPP_CEQ")};
    /**
     * Same layout as the cations; their parameter numbers are added to the same SQL IN list by
     * makeIonenTerm.
     */
    private static final Parameter[] ANIONEN = {new Parameter("HCO3-",1224,0.0163891,1,"HCO3_M","HCO3_M_MMOL","HCO3_M_EQ","HCO3_M_CEQ"),
                                                new Parameter("Cl-",1094,0.0282064,1,"CL_M","CL_M_MMOL","CL_M_EQ","CL_M_CEQ"),
                                                new Parameter("NO3-",1304,0.0161281,1,"NO3_M","NO3_M_MMOL","NO3_M_EQ","NO3_M_CEQ"),
                                                new Parameter("NO2-",1306,0.0217369,1,"NO2_M","NO2_M_MMOL","NO2_M_EQ","NO2_M_CEQ"),
                                                new Parameter("SO4--",1417,0.0104106,2,"SO4_MM","SO4_MM_MMOL","SO4_MM_EQ","SO4_MM_CEQ"),
                                                new Parameter("o-PO4---",1317,0.0105296,3,"OPO4_MMM","OPO4_MMM_MMOL","OPO4_MMM_EQ","OPO4_MMM_CEQ")};

    /**
     * Reset and refilled by computeSummen for each row, then written by setValues.
     */
    private double katSum, katMmolSum, katMeqSum;
    private double anSum,anMmolSum,anMeqSum;
    /**
     * Only recomputed when a meq sum is nonzero, so otherwise it keeps an earlier row's value,
     * which setValues then skips writing.
     */
    private double bilanz;
    /**
     * Created once with no data and refreshed for each sample number before that row is evaluated.
     */
    private ViewModel myMwModel;
    /**
     * Cached SQL IN list of all ion parameter numbers, built on first use.
     */
    private String myIonenTerm;
    /**
     * Static and created lazily from the first view context that needs a conversion, then shared
     * by all instances.
     */
    private static Dimension myDimension;
    /**
     * Shared zero returned for every missing, unanalysed or unusable value, so such ions add
     * nothing to the sums.
     */
    private static Double myDecNull = Double.valueOf(0.00000);

    public IonenModel() {
    }

    @Override
    public void configure() {
    }

    /**
     * Recomputes every row after a refresh, whatever rows are passed in.
     */
    protected void refreshHook(int...refreshedRows) {
        setIonen();
    }

    /**
     * Order matters: the measurement model must be refreshed for the row's sample before values
     * are read, and the sums must exist before the balance is computed; confirm is called once
     * after all rows are written.
     */
    private void setIonen() {
        int rows = getRowCount();
        // An empty view returns early, so the measurement model is not created yet.
        if (rows == 0) {
            return;
        }

        if (myMwModel == null) {
            makeMwModel();
        }

        for(int i = 0; i<rows; i++) {
            Long probNr = (Long) ViewModels.getValueAt(this,i,"PROB_NR",Long.class);

            refreshMwModel(probNr);

            getIonenValues(i);
            computeSummen();
            // Guards against dividing by zero when both meq sums are 0.
            if (katMeqSum != 0 || anMeqSum != 0) {
                computeBilanz();
            }
            setValues(i);

        }

        confirm();
    }

    private void getIonenValues(int row) {
        for(int i = 0; i<KATIONEN.length; i++) {
            KATIONEN[i].value = getIonenValue(KATIONEN[i],row);
        }
        for(int i = 0; i<ANIONEN.length; i++) {
            ANIONEN[i].value = getIonenValue(ANIONEN[i],row);
        }
    }

    /**
     * Picks the value by MW_KNZ_NR, with null treated as 0: 0 and 4 use the measured value, 1 uses
     * half the determination limit, and 2 yields zero with no remark and noMw left false, so that
     * zero is written to the mg column. 3, 6 and any other code add a remark, set noMw and yield
     * zero.
     */
    private Double getIonenValue(Parameter par, int row) {
        int mwRow = getRow(par.nr);

        // The Parameter objects are reused for every row, so a flag left over from an earlier row
        // would otherwise stop the mg value from being written.
        par.noMw = false;
        if (mwRow == -1) {
            log(row,par.label+": kein Messwert vorhanden");
            par.noMw = true;
            return myDecNull;
        }

        Integer mwKnzNr = (Integer) ViewModels.getValueAt(myMwModel,mwRow,"MW_KNZ_NR",Integer.class);
        int knzNr = mwKnzNr != null ? mwKnzNr.intValue() : 0;
        switch(knzNr) {
            case 0:
            case 4:
                return getMesswert(row,par,mwRow);
            case 1:
                return getBg(row,par,mwRow);
            case 2:
                return myDecNull;
            case 3:
                log(row,par.label+": Messwert nicht analysiert");
                par.noMw = true;
                return myDecNull;
            case 6:
                log(row,par.label+": Messwert nur vorgesehen");
                par.noMw = true;
                return myDecNull;
            default:
                log(row,par.label+": ungültiges Messwert-Kennzeichen");
                par.noMw = true;
                return myDecNull;
        }
    }

    /**
     * A null measurement is logged and counted as zero; otherwise the value is converted from its
     * stored DIMENSION_NR.
     */
    private Double getMesswert(int row, Parameter par, int mwRow) {
        Double messwert = (Double) ViewModels.getValueAt(myMwModel,mwRow,"MESSWERT",Double.class);
        if (messwert == null) {
            log(row,par.label+": Messwert ist null");
            par.noMw = true;
            return myDecNull;
        }

        Integer srcDim = (Integer) ViewModels.getValueAt(myMwModel,mwRow,"DIMENSION_NR",Integer.class);
        return convertDim(row, par, messwert, srcDim);
    }

    /**
     * Values already in the parameter's default dimension are returned as they are. Other values
     * are transformed if the Dimension helper says the two dimensions are convertible; otherwise a
     * remark is added and zero is returned.
     */
    private Double convertDim(int row, Parameter par, Double value, int srcDim) {
        int parameterDefaultDim = par.getDefaultSrcDim(getViewContext());

        if (srcDim == parameterDefaultDim) return value;

        if (myDimension == null) myDimension = new Dimension(getViewContext());

        if (!myDimension.convertable(srcDim,parameterDefaultDim)) {
            log(row,par.label+": Messwert liegt in ungültiger Dimension vor");
            par.noMw = true;
            return myDecNull;
        }

        return myDimension.transformValue(value,srcDim,parameterDefaultDim);
    }

    /**
     * Uses half the determination limit as the value; for example a limit of 0.1 becomes 0.05
     * before the dimension conversion.
     */
    private Double getBg(int row, Parameter par, int mwRow) {
        Double bestimmungsGrenze = (Double) ViewModels.getValueAt(myMwModel,mwRow,"BESTIMMUNGS_GRENZE",Double.class);
        if (bestimmungsGrenze == null) {
            log(row,par.label+": Bestimmungsgenze ist null");
            par.noMw = true;
            return myDecNull;
        }

        Integer srcDim = (Integer) ViewModels.getValueAt(myMwModel,mwRow,"DIMENSION_NR",Integer.class);
        return convertDim(row,par,bestimmungsGrenze.doubleValue()/2.,srcDim);
    }

    /**
     * Linear scan that relies on the measurement rows being in ascending PARAMETER_NR order. It
     * stops at the first larger number; for example, looking for 1025 in rows 1019, 1078 breaks at
     * 1078 and returns -1.
     */
    private int getRow(int nr) {
        int rows = myMwModel.getRowCount();
        for(int i=0; i<rows; i++) {
            Integer parameterNr = (Integer) ViewModels.getValueAt(myMwModel,i,"PARAMETER_NR",Integer.class);
            if (parameterNr.intValue() == nr) return i;
            if (parameterNr.intValue() > nr) break;
        }
        return -1;
    }

    /**
     * noData builds only the model's structure; rows arrive through refreshMwModel.
     */
    private void makeMwModel() {
        myMwModel = ViewModelGenerator.generator(getViewContext())
                                .viewName("GEW_MESSWERT_IONEN")
                                .noData()
                                .generateViewModel();
    }

    /**
     * Restricts the model to the given sample and the ion parameters. A failed refresh is reported
     * through Global.err and the row loop carries on.
     */
    private void refreshMwModel(Long probNr) {
        if (myIonenTerm == null) {
            makeIonenTerm();
        }

        try {
            myMwModel.refresh("M.PROB_NR = "+probNr+" and M.PARAMETER_NR in "+myIonenTerm);
        } catch (Exception exc) {
            Global.err(getViewContext(),"can't refresh "+myMwModel.getViewDesc().getViewName(),exc);
        }
    }

    /**
     * Produces a list such as "(1297,1233,...,1317)". The first cation is appended without a
     * leading comma, so KATIONEN must not be empty.
     */
    private void makeIonenTerm() {
        StringBuilder buf = new StringBuilder();
        buf.append('(');
        buf.append(KATIONEN[0].nr);
        for(int i=1; i<KATIONEN.length; i++) {
            buf.append(',').append(KATIONEN[i].nr);
        }
        for(Parameter element : ANIONEN) {
            buf.append(',').append(element.nr);
        }
        buf.append(')');
        myIonenTerm = buf.toString();
    }

    /**
     * Each group first computes and adds up mmol and meq; only after that can each ion's
     * percentage of the finished meq sum be set, hence the second loop per group.
     */
    private void computeSummen() {
        katSum = 0;
        katMmolSum = 0;
        katMeqSum = 0;

        for(Parameter element : KATIONEN) {
            element.compute();
            katSum += element.value;
            katMmolSum += element.mmolValue;
            katMeqSum += element.meqValue;
        }
        for(Parameter element : KATIONEN) {
            element.prozent(katMeqSum);
        }

        anSum = 0;
        anMmolSum = 0;
        anMeqSum = 0;
        for(Parameter element : ANIONEN) {
            element.compute();
            anSum += element.value;
            anMmolSum += element.mmolValue;
            anMeqSum += element.meqValue;
        }
        for(Parameter element : ANIONEN) {
            element.prozent(anMeqSum);
        }
    }

    private void computeBilanz() {
        // Difference of the meq sums relative to their mean, in percent; for example cations 10
        // and anions 9 give 1/9.5*100 = 10.53.
        bilanz = (katMeqSum - anMeqSum)/(0.5*(katMeqSum+anMeqSum))*100.;
    }

    /**
     * The mg column is written only for ions with a usable value, so a missing one keeps what the
     * row had. The mmol, meq and percentage columns are always written, as zero or null when there
     * is no value.
     */
    private void setValues(int row) {
        for(Parameter element : KATIONEN) {
            if (!element.noMw) ViewModels.setValueAt(this,element.value,row,element.mgColumnName);
            ViewModels.setValueAt(this,element.mmolValue,row,element.mmolColumnName);
            ViewModels.setValueAt(this,element.meqValue,row,element.meqColumnName);
            ViewModels.setValueAt(this,element.ceqValue,row,element.ceqColumnName);
        }
        for(Parameter element : ANIONEN) {
            if (!element.noMw) ViewModels.setValueAt(this,element.value,row,element.mgColumnName);
            ViewModels.setValueAt(this,element.mmolValue,row,element.mmolColumnName);
            ViewModels.setValueAt(this,element.meqValue,row,element.meqColumnName);
            ViewModels.setValueAt(this,element.ceqValue,row,element.ceqColumnName);
        }

        ViewModels.setValueAt(this,katSum,row,"KAT_SUM");
        ViewModels.setValueAt(this,katMmolSum,row,"KAT_MMOL_SUM");
        ViewModels.setValueAt(this,katMeqSum,row,"KAT_MEQ_SUM");
        ViewModels.setValueAt(this,anSum,row,"AN_SUM");
        ViewModels.setValueAt(this,anMmolSum,row,"AN_MMOL_SUM");
        ViewModels.setValueAt(this,anMeqSum,row,"AN_MEQ_SUM");
        if (katMeqSum != 0 || anMeqSum != 0) {
            ViewModels.setValueAt(this,bilanz,row,"BILANZ");
        }
    }

    /**
     * Sets the remark checkbox and appends the message on a new line to any existing remarks.
     */
    private void log(int row, String msg) {
        ViewModels.setValueAt(this,Boolean.TRUE,row,"BEM");    // Bemerkung-Checkbox
        String bemerkungen = (String) ViewModels.getValueAt(this,row,"BEMERKUNGEN",String.class);
        if (bemerkungen == null) {
            bemerkungen = msg;
        } else {
            bemerkungen = bemerkungen + "\n" + msg;
        }
        ViewModels.setValueAt(this,bemerkungen,row,"BEMERKUNGEN");
    }

    /**
     * Mutable per-ion working state that is overwritten for each row. The constructor fixes the
     * ion's identity, factor, charge count and column names.
     */
    private static class Parameter {
        String label;
        int nr;
        double factor;
        int wert;
        String mgColumnName;
        String mmolColumnName;
        String meqColumnName;
        String ceqColumnName;
        /**
         * value is set for every ion by getIonenValues before compute is called; ceqValue is null
         * when the group's meq sum is 0.
         */
        Double value, ceqValue;
        double mmolValue, meqValue;
        boolean noMw;

        Parameter(String label,int nr,double factor,int wert,
                  String mgColumnName, String mmolColumnName,String meqColumnName, String ceqColumnName)
        {
            this.label = label;
            this.nr = nr;
            this.factor = factor;
            this.wert = wert;
            this.mgColumnName = mgColumnName;
            this.mmolColumnName = mmolColumnName;
            this.meqColumnName = meqColumnName;
            this.ceqColumnName = ceqColumnName;
        }

        /**
         * compute must run after value is set. For example, K+ with value 39 gives 39*0.0255741 =
         * 0.997 mmol, and with charge count 1 also 0.997 meq.
         */
        void compute() {
            mmolValue = value.doubleValue()*factor;
            meqValue = value.doubleValue()*factor*wert;
        }

        void prozent(double sum) {
            if (sum != 0) ceqValue = Double.valueOf(meqValue/sum*100.);
            else ceqValue = null;
        }

        /**
         * -1 means not yet looked up. After the first successful lookup the default dimension for
         * medium 1 is cached for the life of the static Parameter, and a failing query becomes an
         * IllegalStateException.
         */
        private int defaultDim = -1;
        private int getDefaultSrcDim(ViewContext viewContext) {
            if (defaultDim != -1) return defaultDim;
            try {
                String cmd = "select dimension_nr from gew_default_dimension where medium_nr=1 and parameter_nr=?";
            defaultDim = ((Integer)SqlExecutor.selectSingleValue(viewContext,cmd,Integer.class,nr)).intValue();
            } catch (SQLException exc) {
                throw new IllegalStateException("*** keine Default-Dimension für Medium: Wasser  und  Parameter: "+nr,exc);
            }
            return defaultDim;
        }
    }

}
