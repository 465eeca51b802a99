// Stand-in for the XDE metadata type ColumnType (not the maker's code): name and SQL type (NUMBER, DATE, VARCHAR ...) of an exported column.
package de.fraunhofer.iosb.xcnf.viewexport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ColumnType")
public class ColumnType {
    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute
    protected String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
