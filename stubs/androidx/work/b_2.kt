// Stand-in for the outside input data type of ParamsWorkerCreator.
package androidx.work

open class b_2
