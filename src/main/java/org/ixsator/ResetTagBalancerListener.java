/*
 * Resets the configuration's tag balancer whenever a parse event of type 0 arrives, and ignores
 * other events.
 */
package org.ixsator;

class ResetTagBalancerListener implements IParserLister {
	final HTMLConfiguration configuration;
	ResetTagBalancerListener(HTMLConfiguration configuration){
		this.configuration=configuration;
	}

	@Override
	public void notifyParseEvent(ParseEvent event) {
		if(event.getEventType()==0)
			configuration.fTagBalancer.resetState();
		
	}

}
