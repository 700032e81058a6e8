/*
 * Plain stand-in for the game's action (script) environment (com.simsilica.action): it logs
 * which action it was asked to run, for whom and on what.
 */
package com.simsilica.action;

import com.simsilica.es.EntityId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionEnvironment<S, P> {

    static Logger log = LoggerFactory.getLogger(ActionEnvironment.class);

    public void runAction( EntityId activator, String action, P parameter ) {
        log.info("runAction(" + activator + ", " + action + ", " + parameter + ")");
    }
}
