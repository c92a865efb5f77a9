package unnamed;

public class UnsignedByteType extends ShortDerivedType
{
    private static final long serialVersionUID = 1;

    public static final UnsignedByteType theInstance = new UnsignedByteType();
    private static final short upperBound = 255;

    private UnsignedByteType()
    {
        // The facet sets only the upper bound; negative values are rejected in _createValue
        // instead.
        super("unsignedByte", FacetFactory.createRangeFacet(ShortType.theInstance, null, upperBound));
    }

    /*
    <xs:restriction base="xsd:short">
  <xs:minInclusive value="0"/>
  <xs:maxInclusive value="255"/>
    </xs:restriction>

      */

    @Override
    public final BaseDatatype getBaseType()
    {
        return ShortType.theInstance;
    }


    /**
     * Method that calls to super class implementation are delegated to, to
     * construct value objects based on String representation
     */
    @Override
    public Object _createValue(String value, ValidationContext context)
    {
        Short result;
        try{
            // Parsing as a short first means any text outside the short range ends in null, not an
            // exception.
            result =  (Short) super._createValue(value, context);
            if (result == null)
            {
                return null;
            }
            // A negative short such as -1 is not an unsigned byte, so it yields null.
            if (result < 0)
            {
                return null;
            }
        }catch (NumberFormatException nfex)
        {
            return null;
        }
        // A value such as 300 parses as a short but is over 255, so it yields null.
        if (result > upperBound)
        {
            return null;
        }

        return result;
    }

}
