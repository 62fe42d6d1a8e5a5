/*
 * Spring service that forwards each allocation request, unchanged, to the injected
 * CalcuateServiceImpl and returns that service's list of ZgckBcgdDkDetail records untyped.
 */
package com.garralin.zbph.biz.supoort.dkcalculate;

import com.garralin.zbph.biz.supoort.dkcalculate.impl.CalcuateServiceImpl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DkCalculteFactory {
    @Autowired
    private CalcuateServiceImpl gdtbCalcuateService;

    public List  calculate(BaseCalculateDTO calculateDTO){
        return gdtbCalcuateService.calculate(calculateDTO);
    }
}
