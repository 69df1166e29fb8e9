/*
 * Three task states, in declared order: pending, running, finished.
 */
package com.torletro.filemanager.browse;

public enum TaskState {
	PENDING,
	RUNNING,
	FINISHED
}
