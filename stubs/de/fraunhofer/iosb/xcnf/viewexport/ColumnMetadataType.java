// Stand-in for the XDE metadata type ColumnMetadataType (not the maker's code): the columns of an exported view, in data order.
package de.fraunhofer.iosb.xcnf.viewexport;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ColumnMetadataType")
public class ColumnMetadataType {
    @XmlElement(name = "column")
    protected List<ColumnType> column = new ArrayList<>();

    public List<ColumnType> getColumn() {
        return column;
    }
}
