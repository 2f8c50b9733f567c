package com.dratetor.router.model;

/**
 * A channel's login result for the game: rzType is the certification type ("1" adult, "2" minor),
 * msg is set only when the login failed.
 */
public class ChannelInfo {
    public String rzType = "";
    public String passport = "";
    public String password = "";
    public String msg = "";
}
