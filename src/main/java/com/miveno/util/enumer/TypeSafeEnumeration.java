package com.miveno.util.enumer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p><b>TypeSafeEnumeration</b>:</p>
 * <p>Utility for representing
 * enumerations (or a reasonable aproximation...)</p>
 * 
 * Intented to be extended as a base class for typesafe enumerations, e.g.:
 * 
 * <pre>
 * public class Enum
 * 	extends TypeSafeEnumeration {
 * 
 * 	public final static Enum ONE 
 * 		= new Enum( "ONE", Enum.class );
 * 	public final static Enum TWO 
 * 		= new EnumTwo( "TWO", Enum.class );
 * 
 * 	public Enum(
 * 		String name,
 * 		Class enumClass ) {
 * 		
 * 		super( name, enumClass );
 * 	}
 * 
 * 	public Enum(
 * 		String name,
 * 		Class enumClass,
 * 		int enumPosition ) {
 * 		
 * 		super( name, enumClass, enumPosition );
 *  }
 * 
 * 	public String getTypeSafeValue() {
 * 
 * 		return new String("It works ! !");
 * 	}
 * }
 * 
 * public class EnumTwo
 * 	extends Enum {
 * 
 * 	protected EnumTwo(
 * 		String name,
 * 		Class enumClass ) {
 * 		
 * 		super( name, enumClass );
 * 	}
 * }
 * 
 * 
 * Enum e1 = Enum.ONE;
 * Enum e2 = (Enum) TypeSafeEnumeration.fromString("ONE",Enum.class);
 * 
 * System.out.println("e1:"+e1.getTypeSafeValue());
 * System.out.println("e2:"+e2.getTypeSafeValue());
 * </pre>
 * 
 */
public class TypeSafeEnumeration {
	
	/**
	 * Local Class that hold information about defined
	 * TypeSafeEnumeration objects.
	 */
	private static class enumerationInformation {
		
		/**
		 * Holds the hashCode of the enumeration class; findInformation matches on this value
		 * alone, never on the class itself.
		 */
		public int hashCode = 0;
		
		/**
		 * The next automatic value; it rises only through the two-argument constructor.
		 */
		public int count = 0;
		
		public Vector values = null;
		
		public enumerationInformation(int hash) {
			
			hashCode = hash;
			count = 0;
			values = new Vector();
		}
	}
	
	/** Cached {@link enumerationInformation} objects created */
	private static Vector _informationVector = new Vector();
	
	/** readonly, Name of the enumeration */
	private String _name = null;
    public String getName() { return _name; }
    
	/** readonly, Value of the enumeration */
    private int _value = 0;
    public int getValue() { return _value; }
    
    /**
     * Constructor
     * @param name
     */
    public TypeSafeEnumeration(
    		String name,
    		Class cls ) {
    	
    	_name = name;
    
    	enumerationInformation info
		    = findInformation( cls, true );
    	// Values count up from 0 in construction order, so ONE gets 0 and TWO gets 1 when they are
    	// declared in that order.
    	_value = info.count;
    	info.count++;
    	
    	info.values.add( this );
    }
    
    public TypeSafeEnumeration(
    		String name,
    		Class cls,
			int typeSafeValue ) {
    	
    	_name = name;
    
    	enumerationInformation info
		    = findInformation( cls, true );
    	// An explicit value does not move count, so later automatic values can repeat it: explicit
    	// 0, then an automatic one, also gives 0.
    	_value = typeSafeValue;
    	
    	info.values.add( this );
    	return;
    }

    /**
     * Default implementation, Override for each TypeSafeEnum
     */
    public static Enumeration values() {
        
        // Always null; a caller has to use values(Class) or a subclass override.
        return null;
    }
    
    /**
     * Returns an Enumeration of the TypeSafeEnumeration objects
     * defined in a subclass of TypeSafeEnumeration.
     * @param cls
     * @return
     */
    protected static Enumeration values(
    		Class cls ) {

    	enumerationInformation info
    		= findInformation( cls, false );

    	if ( info != null ) {
    		return info.values.elements();
    	}
   
    	// Thrown when no instance for the class has been constructed yet, for example before the
    	// subclass has been initialised.
    	throw new RuntimeException(
    			new StringBuffer()
    				.append( cls.getName() )
    				.append( " is not a Type safe enumeration" )
    				.toString() );
    }
    
    /**
     * Returns the defined TypeSafeEnumeration object with the given
     * name or null if the <code>name</code> parameter doesn't 
     * correspond to the value of a TypeSafeEnumeration object.
     * @param name
     * @return
     */
    protected static TypeSafeEnumeration fromString( 
    		String name,
    		Class cls ) {

    	if ( name == null ) {
    		return null;
    	}

    	Enumeration e = values( cls );
    	TypeSafeEnumeration returnValue = null;

    	// A linear search by exact, case-sensitive name; with duplicate names the first one
    	// registered wins.
    	while ( e.hasMoreElements() ) {

    		returnValue
    			= (TypeSafeEnumeration)e.nextElement();

    		if ( returnValue.getName().compareTo( name ) == 0 ) {	
    			return returnValue;
    		}
        	
    	}
    	
    	return null;
	}
    
    /**
     * Fetches the <code>enumerationInformation</code> object for the 
     * <code>Class</code> cls.  If the parmaters <code>add</code> is
     * true, then as soon as an <code>enumerationInformation</code> object
     * cannot be found, a new <code>enumerationInformation</code> object will be
     * created and returned. If the <code>add</code> parameter is false, then
     * if an object cannot be found, a RuntimeException is thrown; if an object is found,
     * that particular object is returned.
     * @param cls The class to search iniformation for.
     * @param add
     * @return
     */
    private static enumerationInformation findInformation( 
    		Class cls,
			boolean add ) {

    	enumerationInformation returnInformation = null;
    	enumerationInformation nextInfo = null;

    	Enumeration e = _informationVector.elements();

    	while ( e.hasMoreElements() ) {

    		nextInfo = (enumerationInformation)e.nextElement();

    		// Two classes with the same hashCode would share one list of values.
    		if ( nextInfo.hashCode == cls.hashCode() ) {
    			returnInformation = nextInfo;
    			break;
    		}
    	}

    	if ( returnInformation == null && add ) {
		 
    		returnInformation = new enumerationInformation( cls.hashCode() );
    		_informationVector.add( returnInformation );
    	}
    
    	if ( returnInformation != null ) {
    		return returnInformation;
    	}
   
    	throw new RuntimeException(
    			new StringBuffer()
    				.append( cls.getName() )
    				.append( " is not a Type safe enumeration" )
    				.toString() );
    }
    
}
