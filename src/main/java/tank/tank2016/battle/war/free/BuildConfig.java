package tank.tank2016.battle.war.free;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
