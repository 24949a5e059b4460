/*
 * Holds the task executer thread's name as a shared constant.
 */
package com.renlatec.old.mypermissions.interfaces;

public interface MP4_Threads {
	String Thread_TaskExecuter = "Task Executer";
}
