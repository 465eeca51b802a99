/*
 * Chooses export profile names and writes measurement and site tables to XLSX or CSV. Both export
 * methods first thin the measurement model with filterMesswerte, which removes rows from the
 * caller's model in place. A model passed in once is therefore changed for any later use. The XLSX
 * path writes two sheets in sequence, and the second call receives the export object returned by
 * the first. The CSV path writes two files whose names are derived from the given path.
 */
package was.bio;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.stream.IntStream;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.exportPackage.Exporters;
import xcnf.exportPackage.XlsxExport;

public final class PhylibHelpers 
{
	private static final String EXPORT_PROFILE_NAME_FL = "phylib";
	private static final String EXPORT_PROFILE_NAME_ST = "phylib_st";
	
	private PhylibHelpers()
	{
		
	}
	
	/**
	 * Returns "phylib" when the predicate holds for the given row, and "phylib_st" otherwise.
	 */
	public static String getExportProfileNameFor(ViewModel viewModel, int row, BiPredicate<ViewModel, Integer> isFlFunction) {
		return isFlFunction.test(viewModel, row) ? EXPORT_PROFILE_NAME_FL : EXPORT_PROFILE_NAME_ST;
	}
	
	/**
	 * keptTaxa is filled while the rows are streamed in order, so rows with a different value
	 * before the matching one are removed too. For one pair with values 2.0, 3.0, 3.0 and critical
	 * value 3.0, the first and third rows are dropped. The model must be a SimpleFilterModel for
	 * the cast below.
	 */
	private static void filterMesswerte(ViewModel mwDetailModel) {
		Set<String> keptTaxa = new HashSet<>();
		int[] rowsToRemove = IntStream.range(0, mwDetailModel.getRowCount())
				.filter(rowIndex -> { // only rows with a CRITICAL_MESSWERT are candidates for removal
					Object criticalMesswertValue = ViewModels.getValueAtQuietly(mwDetailModel, rowIndex, "CRITICAL_MESSWERT");
					return criticalMesswertValue != null;
				}).filter(rowIndex -> { // per sample and taxon keep only the first row whose value equals the critical value
					Object probNr = ViewModels.getValueAt(mwDetailModel, rowIndex, "PROB_NR");
					Object dvNr = ViewModels.getValueAt(mwDetailModel, rowIndex, "DV_NR");
					// PROB_NR 5 and DV_NR 7 give the key "5:7".
					String key = probNr.toString() + ":" + dvNr;
					if (keptTaxa.contains(key)) {
						return true;
					}
					Double messwert = ViewModels.getValueAt(mwDetailModel, rowIndex, "MESSWERT", Double.class);
					Double criticalMesswert = ViewModels.getValueAt(mwDetailModel, rowIndex, "CRITICAL_MESSWERT", Double.class);
					if (messwert.equals(criticalMesswert)) {
						keptTaxa.add(key);
						return false;
					}
					return true;
				}).toArray();
		((SimpleFilterModel) mwDetailModel).removeRows(rowsToRemove, true);
	}

	public static void exportXlsx(ViewModel mwDetailModel, String messwertViewName,
								  ViewModel mstDetailModel, String mstViewName,
								  String profileName, String filePath) throws IOException, UserErrorException {
		// Filtering changes mwDetailModel itself before it is exported.
		filterMesswerte(mwDetailModel);
		XlsxExport exp = Exporters.buildXlsxExporter(0, messwertViewName, profileName, filePath, mwDetailModel)
				.export(null, "Messwerte", true, false );

		// A null result ends the export without writing the Messstellen sheet.
		if (exp == null) {
			return;
		}
		Exporters.buildXlsxExporter(0, mstViewName, profileName, filePath, mstDetailModel)
				.export(exp, "Messstellen", false, true);
	}
	
	public static void exportCsv(ViewModel mwDetailModel, String messwertViewName,
								  ViewModel mstDetailModel, String mstViewName,
								  String profileName, String filePath) throws IOException, UserErrorException {
		
		// Assumes a four-character extension such as ".csv": "out.csv" yields "out-mst.csv" and
		// "out-mw.csv". A path shorter than four characters throws.
		int extensionIndex = filePath.length() - 4;
		String mstFilePath = filePath.substring(0, extensionIndex) + "-mst" + filePath.substring(extensionIndex);
		// The site file is written before the measurement model is filtered, so a failure here
		// leaves mwDetailModel unchanged.
		Exporters.buildCsvExporter(0, mstViewName, profileName, mstFilePath, mstDetailModel).export();
		filterMesswerte(mwDetailModel);
		String mwFilePath = filePath.substring(0, extensionIndex) + "-mw" + filePath.substring(extensionIndex);
		Exporters.buildCsvExporter(0, messwertViewName, profileName, mwFilePath, mwDetailModel).export();
	}

}
