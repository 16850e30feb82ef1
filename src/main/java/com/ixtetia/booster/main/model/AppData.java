/*
 * Serializable holder for per-install state: first-launch and first-paywall timestamps, last-run
 * times of maintenance actions, an overlay-permission flag, and starting CPU temperature and boost
 * values.
 */
package com.ixtetia.booster.main.model;

import java.io.Serializable;

public class AppData implements Serializable {
    public long first_start_app_time = 0 ;
    public long first_start_pay_wall_time = 0 ;

    /**
     * A zero first-start time means the app has never been started.
     */
    public Boolean isFirstStart(){
        return first_start_app_time == 0 ;
    }

    public Boolean isOverlayPermission = false ;

    public long lastCoolingTemperatureCPU = 0 ;
    public long lastOptimizationEnergySaving = 0 ;
    public long lastClean = 0 ;
    public long lastThreatScanning = 0 ;
    public long lastAutoRestartedAlert = 0 ;

    public int	cpuTemp = 40 ;
    public int	boostPercent = 60 ;

    public String FSINTPW = "0";
}
