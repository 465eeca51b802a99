// Stand-in for the GIS client's DWW_Geo (not the maker's code): the geometry relation service of a GeoServer.
// Plain: no GeoServer exists here, so contains finds no geometry.
package de.fhg.iitb.imt.c4x;

import java.util.NoSuchElementException;

import org.slf4j.LoggerFactory;

import wfg.api.WFGException;
import wfg.api.WFGeometryRelationService;

public class DWW_Geo implements WFGeometryRelationService {

    /** Data source and schema of the GeoServer. */
    public void init(String dataSource, String schema) throws WFGException {
        LoggerFactory.getLogger(DWW_Geo.class).debug("GeoServer {} / {} (nicht vorhanden)", dataSource, schema);
    }

    @Override
    public EntityIterator contains(String table, String geometryColumn, String[] columns, int srid, double east,
            double north) throws WFGException {
        return new EntityIterator() {
            @Override
            public boolean hasNext() {
                return false;
            }

            @Override
            public Entity next() {
                throw new NoSuchElementException();
            }

            @Override
            public void close() {
            }
        };
    }
}
