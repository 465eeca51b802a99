// Stand-in for the GIS service API's WFGeometryRelationService (not the maker's code): finds the rows of a geometry
// table whose geometry contains a point.
package wfg.api;

import java.io.Closeable;
import java.util.Iterator;

public interface WFGeometryRelationService {

    /** A row of the geometry table. */
    interface Entity {
        Object getValue(String column);
    }

    interface EntityIterator extends Iterator<Entity>, Closeable {
    }

    EntityIterator contains(String table, String geometryColumn, String[] columns, int srid, double east,
            double north) throws WFGException;
}
