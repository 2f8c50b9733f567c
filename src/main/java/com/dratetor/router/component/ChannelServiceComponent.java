package com.dratetor.router.component;

/**
 * A login channel: each channel signs the player in and out and handles the game's exit its own way.
 */
public abstract class ChannelServiceComponent extends ServiceComponent {

    public abstract void login();

    public abstract void logout();

    public abstract void exitGame();
}
