/*
 * Reads parameter numbers and names from a configured view into memory once and serves them by
 * number. The options object supplies the view name and the three column names. It must be filled
 * before the loader is built, because the constructor generates the model, refreshes it and copies
 * every row into a map straight away. Later lookups use only that map, so changes to the view
 * after construction are not seen.
 */
package gew.cp.loader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Lädt die Parameterbezeichnungen.
 */
public class ParameterLoader {

    /**
     * The getters are package-private, so only code in this package reads the settings.
     */
    public static final class ParamLoaderOptions {
        private String viewName;
        private String nameParamNr;
        private String nameLongName;
        private String nameShortName;

        public void setViewName(String viewName) {
            this.viewName = viewName;
        }

        /**
         * The order of the arguments is the number column, then the long name column, then the
         * short name column.
         */
        public void setColumnNames(String nameMgrNr, String nameLongName, String nameShortName) {
            this.nameParamNr = nameMgrNr;
            this.nameLongName = nameLongName;
            this.nameShortName = nameShortName;
        }

        final String getViewName() {
            return viewName;
        }

        final String getNameParamNr() {
            return nameParamNr;
        }

        final String getNameLongName() {
            return nameLongName;
        }

        final String getNameShortName() {
            return nameShortName;
        }
    }

    /**
     * Identity, ordering and hashing rest on paramNr alone, so two entries with the same number
     * but different names are equal.
     */
    public static final class Parameter implements Comparable<Parameter> {

        public final int paramNr;
        public final String longName;
        public final String shortName;

        public Parameter(int mgrNr, String longName, String shortName) {
            this.paramNr = mgrNr;
            this.longName = longName;
            this.shortName = shortName;
        }

        @Override
        public int compareTo(Parameter other) {
            return Integer.compare(paramNr, other.paramNr);
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof Parameter) {
                return this.paramNr == ((Parameter) other).paramNr;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // For paramNr 10 this gives 47 * 7 + 10 = 339.
            hash = 47 * hash + this.paramNr;
            return hash;
        }

        @Override
        public String toString() {
            // Returns the short name as the display text.
            return shortName;
        }

    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ParameterLoader.class);

    private final ViewContext viewContext;
    private final ParamLoaderOptions options;
    private ViewModel viewModel;

    private final Map<Integer, Parameter> mgrCache = new HashMap<>();

    public ParameterLoader(ViewContext viewContext, ParamLoaderOptions options) throws IOException {
        this.viewContext = viewContext;
        this.options = options;
        generateModel();
    }

    private void generateModel() throws IOException {
        viewModel = ViewModelGenerator.generator(viewContext).viewName(options.getViewName()).generateViewModel();
        // Refreshed with a null argument, in contrast to the filtered refresh used by ProbeLoader.
        viewModel.refresh(null);
        loadAll();
    }

    /**
     * Each row's number is unboxed for Parameter, so the number column must not be null. A
     * repeated number overwrites the earlier entry, so the last row wins.
     */
    private void loadAll() {
        final int rows = viewModel.getRowCount();
        for (int row = 0; row < rows; row++) {
            final Integer parNr = ViewModels.getValueAt(viewModel, row, options.getNameParamNr(), Integer.class);
            final String longName = ViewModels.getValueAt(viewModel, row, options.getNameLongName(), String.class);
            final String shortName = ViewModels.getValueAt(viewModel, row, options.getNameShortName(), String.class);
            mgrCache.put(parNr, new Parameter(parNr, longName, shortName));
        }
        LOGGER.debug("Loaded {} parameters.", mgrCache.size());
    }

    /**
     * Logs a warning and returns null for a number absent from the view.
     */
    public Parameter getParameter(int paramNr) {
        final Parameter param = mgrCache.get(paramNr);
        if (param == null) {
            LOGGER.warn("Unknown parameter {} requested.", paramNr);
        }
        return param;
    }

}
