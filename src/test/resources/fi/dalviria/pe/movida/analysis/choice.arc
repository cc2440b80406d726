
State nr.     1     Marking nr.    1     Clocks nr.    1     Delay =     0
==0:{t1}=> s2
==0:{t2}=> s3
State nr.     2     Marking nr.    2     Clocks nr.    1     Delay =     0
==0:{t3}=> s1
State nr.     3     Marking nr.    3     Clocks nr.    1     Delay =     0
==0:{t4}=> s4
State nr.     4     Marking nr.    4     Clocks nr.    1     Delay =     0
