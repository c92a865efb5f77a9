/*
 * Models one RECORD element, as listed by RecordListWrapper, whose four values come from XML
 * attributes rather than from child elements. CLASSID and SUBJECTID are required integers, while
 * NAME and REFERENCE are optional strings that default to null.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

/**
 * Jeden záznam je definován pomocí 4 atributů
 */
data class ResultRecord(
    @field:JacksonXmlProperty(isAttribute = true, localName = "CLASSID")
    val classId: Int,

    @field:JacksonXmlProperty(isAttribute = true, localName = "SUBJECTID")
    val subjectId: Int,

    @field:JacksonXmlProperty(isAttribute = true, localName = "NAME")
    val name: String? = null,

    @field:JacksonXmlProperty(isAttribute = true, localName = "REFERENCE")
    val reference: String? = null
) {
    /**
     * Lists all four properties in declaration order, printing absent values as null; for example:
     * ResultRecord(classId=3, subjectId=7, name=null, reference=null).
     */
    override fun toString(): String {
        return "ResultRecord(classId=$classId, subjectId=$subjectId, name=$name, reference=$reference)"
    }
}
