package com.aldefen.core.listeners;

public interface GPSLocationListener {
    void setGPSLocationStatus(boolean isLocationEnabled);
}
