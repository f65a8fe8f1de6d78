/*
 * Defines a three-constant Colour enumeration and checks its numbering, listing and name lookup.
 */
package com.miveno.util.enumer;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TypeSafeEnumerationTest {

	public static class Colour
		extends TypeSafeEnumeration {

		public final static Colour RED = new Colour( "RED" );
		public final static Colour GREEN = new Colour( "GREEN" );
		/**
		 * An explicit value overrides the running number; RED and GREEN get 0 and 1 in declaration
		 * order.
		 */
		public final static Colour BLUE = new Colour( "BLUE", 7 );

		public Colour( String name ) {
			super( name, Colour.class );
		}

		public Colour( String name, int value ) {
			super( name, Colour.class, value );
		}
	}

	@Test
	public void constantsAreNumberedListedAndFound() {
		assertEquals( 0, Colour.RED.getValue() );
		assertEquals( 1, Colour.GREEN.getValue() );
		assertEquals( 7, Colour.BLUE.getValue() );
		// The getValue calls above have already initialised Colour; a class literal alone would
		// not run its static initialisers.
		List all = Collections.list( TypeSafeEnumeration.values( Colour.class ) );
		assertEquals( java.util.Arrays.asList( Colour.RED, Colour.GREEN, Colour.BLUE ), all );
		assertSame( Colour.GREEN, TypeSafeEnumeration.fromString( "GREEN", Colour.class ) );
	}

	@Test
	public void unknownNamesAndClasses() {
		// Lookup matches the exact name, so lower case and null both give null.
		assertNull( TypeSafeEnumeration.fromString( "green", Colour.class ) );
		assertNull( TypeSafeEnumeration.fromString( null, Colour.class ) );
		try {
			TypeSafeEnumeration.values( String.class );
			fail( "String is no enumeration" );
		} catch ( RuntimeException expected ) {
		}
	}

}
