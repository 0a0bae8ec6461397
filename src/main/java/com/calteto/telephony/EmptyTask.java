/*
 * Runnable bound to the activity whose run does nothing.
 */
package com.calteto.telephony;

class EmptyTask implements Runnable {
final drive2 activity;

  EmptyTask(drive2 activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
 
    }

  
  }
