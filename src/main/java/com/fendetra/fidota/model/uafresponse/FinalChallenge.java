package com.fendetra.fidota.model.uafresponse;

/**
 * The final challenge parameters that the assertion signs (UAF FinalChallengeParams).
 */
public class FinalChallenge {

    private String appID;
    private String challenge;
    private String facetID;
    private ChannelBindings channelBinding;

    public FinalChallenge(String appID, String challenge, String facetID, ChannelBindings channelBinding) {
        this.appID = appID;
        this.challenge = challenge;
        this.facetID = facetID;
        this.channelBinding = channelBinding;
    }
}
