package art.servers.rtzserver.types;

/** Working values of one variable phase in ListenerImplementation.calculateTimes. */
public class RTZ32_CalculationPhase {
    public int number, variablestarttime, variableendtime, starttime, endtime, startfixedtime;
    public int tInicioVerdeTranviasiguiente1, tInicioVerdeTranviasiguiente3;
    // 0 unclassified, 1 with retractable, 2 without
    public int type;
    public int neSiguiente1, tfijoSiguiente2, maximoPreverde, tolerancia, tmaxWaitTime, timF;
}
