/*
 * Declares a quality evaluation that prepares and runs a selection, computes statistics, and
 * exposes its MST and parameter lists plus results keyed by mstNr, parNr and medium.
 */
package gew.ausw;

import java.util.Date;
import java.util.List;

import xcnf.core.view.model.ViewModel;

public interface IGueteAusw {

	ViewModel prepareSelect(Long mstMappeNr) throws Exception;
	Date getSelStartDate() throws Exception;
	Date getSelEndDate() throws Exception;
	Integer getMedium() throws Exception;
	ViewModel select(double upFac, double ngFac) throws Exception;
	void computeStatistics(Integer[] statistics) throws Exception;
	Long getMstMappeNr();
	List<Long> getMstList();
	Long getParListNr();
	List<Integer> getParameterList();
	List<Integer> getMw(Long mstNr, Integer parNr, Integer medium);
	Object getStatistic(Long mstNr, Integer parNr, Integer medium, Integer number) throws Exception;
}
