/*
 * Declares a Hibernate dialect that inherits everything from Dialect and overrides nothing.
 */
package org.hibernate.dialect;

public class ADSDialect extends Dialect {
}
