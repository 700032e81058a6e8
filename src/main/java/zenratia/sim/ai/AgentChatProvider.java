/*
 * Lets one agent post chat messages through the hosted chat service, under a sender name built
 * from the agent's entity id.
 */
package zenratia.sim.ai;

import com.simsilica.es.EntityId;
import com.simsilica.net.server.ChatHostedService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentChatProvider {
    static Logger log = LoggerFactory.getLogger(AgentChatProvider.class);

    private EntityId agentId;
    private String name;
    private ChatHostedService chatService;
    
    public AgentChatProvider( EntityId agentId, ChatHostedService chatService ) {
        this.agentId = agentId;
        // For example, the agent with id 42 speaks as "NPC:42".
        this.name = "NPC:" + agentId.getId();
        this.chatService = chatService;
    }
    
    public void say( String message ) {
        chatService.postMessage(-1, name, message);
    }
}
