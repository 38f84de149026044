package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's share platform. Sharing goes through Android's own share sheet here,
 * so a platform is only a name.
 */
public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }
}
