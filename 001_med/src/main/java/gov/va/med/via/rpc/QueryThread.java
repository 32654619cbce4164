/*
 * Runs one named public method on a target object, usually in its own thread, and keeps either the
 * return value or the exception raised as its result. The method is chosen by reflection from the
 * runtime classes of the arguments. The starting thread reads the result after joining.
 */
package gov.va.med.via.rpc;

import java.lang.reflect.Method;

public class QueryThread
  implements Runnable
{
  private Object classObj;
  private String methodName;
  private Object[] args;
  /**
   * Holds the invoked method's return value, or the exception caught in run; it stays null when
   * there is no target or the method returns nothing.
   */
  private Object result;

  public QueryThread(Object dao, String methodName, Object[] args)
  {
    this.classObj = dao;
    this.methodName = methodName;
    this.args = args;
  }

  public Object getResult() {
    return this.result;
  }

  /**
   * Decides failure only by the result's class name ending in "Exception", so a returned object of
   * such a type also counts as a failure.
   */
  public boolean isExceptionResult() {
    return (this.result != null) && (this.result.getClass().getName().endsWith("Exception"));
  }

  @Override
  public void run()
  {
    // With no target object, run does nothing and the result stays null.
    if (this.classObj == null) return;
    try {
      Class cls = this.classObj.getClass();
      Class[] paramTypes = new Class[this.args.length];
      for (int i = 0; i < this.args.length; i++) {
        // A null argument throws NullPointerException here; the catch below stores it as the
        // result.
        paramTypes[i] = this.args[i].getClass();
      }
      Method method = getMethod(cls, this.methodName, paramTypes);
      this.result = method.invoke(this.classObj, this.args);
    } catch (Exception e) {
      // Lookup failures are stored directly; an exception thrown by the invoked method arrives
      // wrapped in InvocationTargetException, whose name also ends in "Exception".
      this.result = e;
    }
  }

  /**
   * Returns the first public method, inherited ones included, whose name and parameter count match
   * and whose declared parameter types each accept the argument's class. getMethods has no fixed
   * order, so with overloads that all accept the arguments, which one is picked is not fixed.
   */
  private Method getMethod(Class theClass, String methodName, Class[] paramTypes)
    throws NoSuchMethodException
  {
    Method[] methods = theClass.getMethods();
    for (Method method : methods)
    {
      if (!method.getName().equals(methodName)) continue;
      Class[] methodParamTypes = method.getParameterTypes();
      if (methodParamTypes.length != paramTypes.length) {
        continue;
      }

      boolean isParamMatch = true;
      for (int i = 0; i < paramTypes.length; i++) {
        Class param = methodParamTypes[i];
        if (!param.isAssignableFrom(paramTypes[i])) {
          isParamMatch = false;
          }
      }
      if (!isParamMatch) {
        continue;
      }
      return method;
    }

    throw new NoSuchMethodException();
  }
}
