package com.dtchuxing.buscode.sdk.config;

/** Stand-in for the bus-code SDK's configuration: the app's access id and the environment. */
public class BusCodeConfigBuilder {
    String accessId;
    int env;

    public BusCodeConfigBuilder accessId(String accessId) {
        this.accessId = accessId;
        return this;
    }

    public BusCodeConfigBuilder env(int env) {
        this.env = env;
        return this;
    }
}
