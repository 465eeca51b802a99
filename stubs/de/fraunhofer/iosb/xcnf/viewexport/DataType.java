// Stand-in for the XDE data type DataType (not the maker's code): one exported row, one value per metadata column (nil = NULL).
package de.fraunhofer.iosb.xcnf.viewexport;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataType")
public class DataType {
    @XmlElement(name = "v", nillable = true)
    protected List<String> value = new ArrayList<>();

    public List<String> getValue() {
        return value;
    }
}
