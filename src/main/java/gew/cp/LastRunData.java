/*
 * Holds one run's settings for a given BDO number: a map of range markers per measurement series,
 * a reference start and end, and the check options. The static load and store methods keep the
 * object as Java serialization, Base64 encoded, in GEW_CP_RUN_SETTINGS under the setting name
 * LastRunOptions. Loading always returns an object. When there is no row, or reading fails, an
 * empty instance is returned with null references and zero longs.
 */
package gew.cp;

import gew.cp.graph.RangeMarkerData;
import gew.cp.loader.MessreihenKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.jdbc.SqlExecutor;

final class LastRunData implements Serializable {
    private static final long serialVersionUID=1L;
    private static final Logger LOGGER=LoggerFactory.getLogger(LastRunData.class);
    private static final String KEY_SETTING_NAME="LastRunOptions";
    /**
     * Allows classes of gew.cp and its subpackages and of the listed JDK packages; the closing !*
     * rejects every other class while reading.
     */
    private static final ObjectInputFilter LOAD_FILTER=ObjectInputFilter.Config.createFilter(
        "gew.cp.**;java.lang.*;java.util.*;java.time.*;java.math.*;java.awt.*;!*");

    private Map<MessreihenKey,RangeMarkerData> rangeMarkers;
    private long refStart;
    private long refEnd;
    private CheckOptions checkOptions;

    public static LastRunData loadLastRunOptions(final XCNFDataSource ds,final long bdoNr) {
        ObjectInputStream ois=null;
        try {
            final String sql="select SETTING_VALUE from GEW_CP_RUN_SETTINGS where BDO_NR=? and SETTING_NAME=?";
            final String dataString=SqlExecutor.selectOptionalValue(ds,sql,String.class,bdoNr,KEY_SETTING_NAME).orElse(null);
            // No stored row is not an error; callers receive a fresh instance.
            if (dataString==null) return new LastRunData();
            final byte[] decoded=Base64.getDecoder().decode(dataString);
            ois=new ObjectInputStream(
                new ByteArrayInputStream(decoded));
            // The filter must be set before readObject so it applies to every class in the stream.
            ois.setObjectInputFilter(LOAD_FILTER);
            final Object object=ois.readObject();
            ois.close();
            if (object instanceof LastRunData) return (LastRunData) object;
            LOGGER.error("Wrong type found!");
        } catch (final ClassNotFoundException|ClassCastException cnf) {
            // A class that cannot be found or that does not match, for example after LastRunData
            // or a field type has changed, is only logged as a warning and yields a fresh
            // instance.
            LOGGER.warn("Could not load lastRunData. Old version?",cnf);
        } catch (final IOException|SQLException exc) {
            Global.err(ds.getViewContext(),"Failed to retrieve settings.",exc);
        } finally {
            try {
                if (ois!=null) ois.close();
            } catch (final IOException exc) {
                Global.err(ds.getViewContext(),"Failed to retrieve settings.",exc);
            }
        }
        return new LastRunData();
    }

    public static void storeLastRunOptions(final XCNFDataSource ds,final long bdoNr,final LastRunData lastRunData) {
        // Base64 turns n bytes into 4*ceil(n/3) characters, so 300 serialized bytes are stored and
        // logged as 400 characters.
        try (ByteArrayOutputStream baos=new ByteArrayOutputStream();ObjectOutputStream outputStream=new ObjectOutputStream(baos)) {
            outputStream.writeObject(lastRunData);
            // Closing flushes the object stream into baos before toByteArray is read.
            outputStream.close();
            final String encoded=Base64.getEncoder().encodeToString(baos.toByteArray());
            LOGGER.info("Soring {} characters of data.",encoded.length());
            final String delSql="delete from GEW_CP_RUN_SETTINGS where BDO_NR=? and SETTING_NAME=?";
            // Delete then insert replaces any existing value, so at most one row per BDO number
            // and setting name is written by this method.
            SqlExecutor.executeCmd(ds,delSql,bdoNr,KEY_SETTING_NAME);
            final String insSql="insert into GEW_CP_RUN_SETTINGS (BDO_NR,SETTING_NAME,SETTING_VALUE) VALUES (?,?,?)";
            SqlExecutor.executeCmd(ds,insSql,bdoNr,KEY_SETTING_NAME,encoded);
        } catch (final IOException|SQLException exc) {
            Global.err(ds.getViewContext(),"Failed to store settings.",exc);
        }

    }

    public Map<MessreihenKey,RangeMarkerData> getRangeMarkers() {
        return rangeMarkers;
    }

    public void setRangeMarkers(final Map<MessreihenKey,RangeMarkerData> rangeMarkers) {
        this.rangeMarkers=rangeMarkers;
    }

    public long getRefStart() {
        return refStart;
    }

    public void setRefStart(final long startTnr) {
        refStart=startTnr;
    }

    public long getRefEnd() {
        return refEnd;
    }

    public void setRefEnd(final long endTnr) {
        refEnd=endTnr;
    }

    public CheckOptions getCheckOptions() {
        return checkOptions;
    }

    public void setCheckOptions(final CheckOptions checkOptions) {
        this.checkOptions=checkOptions;
    }


}
