// Stand-in for the XDE metadata type ViewMetadataType (not the maker's code): view name and columns of an exported view.
package de.fraunhofer.iosb.xcnf.viewexport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ViewMetadataType")
public class ViewMetadataType {
    @XmlAttribute
    protected String viewName;
    @XmlElement(required = true)
    protected ColumnMetadataType columnMetadata = new ColumnMetadataType();

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public ColumnMetadataType getColumnMetadata() {
        return columnMetadata;
    }
}
