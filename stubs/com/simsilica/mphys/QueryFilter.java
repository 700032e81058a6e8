/*
 * Plain stand-in for the engine's physics (com.simsilica.mphys): the collision groups a query
 * looks at. The stand-in's bodies have no groups, so a query finds every body.
 */
package com.simsilica.mphys;

public class QueryFilter {

    public QueryFilter( int groups ) {
    }
}
