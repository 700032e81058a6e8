/*
 * Plain stand-in for the game server's chat service (com.simsilica.net.server): it logs who
 * said what instead of sending it to the players.
 */
package com.simsilica.net.server;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatHostedService {

    static Logger log = LoggerFactory.getLogger(ChatHostedService.class);

    public void postMessage( int messageType, String from, String message ) {
        log.info("chat[" + messageType + "] " + from + ": " + message);
    }
}
