// Stand-in for the outside Worker type that the worker factory contracts build.
package work

open class Worker
