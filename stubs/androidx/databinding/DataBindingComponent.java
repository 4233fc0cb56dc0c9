/* Written by the data binding compiler in a Gradle build, which this build does not run: with no
   binding adapters of the app's own it is this empty interface. */
package androidx.databinding;

public interface DataBindingComponent {
}
