/*
 * Stand-in for the maker's entity system library (com.simsilica.es): the type of every value
 * that an entity holds, one of each class.
 */
package com.simsilica.es;

public interface EntityComponent {
}
