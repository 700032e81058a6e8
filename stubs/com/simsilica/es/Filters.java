/*
 * Stand-in for the maker's entity system library (com.simsilica.es), written from this
 * project's call sites: makes component filters that compare a field, or combine filters.
 */
package com.simsilica.es;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Predicate;

public class Filters {

    /**
     * Passes components whose named field equals the value, read by reflection.
     */
    public static <T extends EntityComponent> ComponentFilter<T> fieldEquals( Class<T> type,
                                                                             String field,
                                                                             Object value ) {
        Field f;
        try {
            f = type.getDeclaredField(field);
        } catch( NoSuchFieldException e ) {
            throw new IllegalArgumentException("No field " + field + " in " + type, e);
        }
        f.setAccessible(true);
        return new Filter<>(type, field + "==" + value, c -> {
            try {
                return Objects.equals(f.get(c), value);
            } catch( IllegalAccessException e ) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static <T extends EntityComponent> ComponentFilter<T> or( Class<T> type,
                                                                    ComponentFilter... filters ) {
        return new Filter<>(type, "or" + Arrays.asList(filters),
                            c -> Arrays.stream(filters).anyMatch(f -> f.evaluate(c)));
    }

    public static <T extends EntityComponent> ComponentFilter<T> and( Class<T> type,
                                                                     ComponentFilter... filters ) {
        return new Filter<>(type, "and" + Arrays.asList(filters),
                            c -> Arrays.stream(filters).allMatch(f -> f.evaluate(c)));
    }

    private static class Filter<T extends EntityComponent> implements ComponentFilter<T> {
        private final Class<T> type;
        private final String description;
        private final Predicate<EntityComponent> test;

        public Filter( Class<T> type, String description, Predicate<EntityComponent> test ) {
            this.type = type;
            this.description = description;
            this.test = test;
        }

        @Override
        public Class<T> getComponentType() {
            return type;
        }

        @Override
        public boolean evaluate( EntityComponent c ) {
            return type.isInstance(c) && test.test(c);
        }

        @Override
        public String toString() {
            return type.getSimpleName() + "." + description;
        }
    }
}
